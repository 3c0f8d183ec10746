/*
 * Draws outlined text by keeping a second TextView, built from the same attributes, whose paint
 * strokes glyph edges in strokeColor. That copy mirrors this view's text, layout params, measure
 * and layout. onDraw paints the copy before the normal fill, so the outline sits beneath the text.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.ViewAttrs;

/**
 * 描边的TextView
 */
public class StrokeTextView extends TextView {

    private TextView strokeView = null;

    private int strokeColor;

    private float strokeWidth;

    private boolean skipSpanned;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeView = new TextView(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.StrokeTextView);
        // The defaults are opaque black (0xFF000000) and a 4px stroke width.
        strokeColor = typedArray.getColor(0, -16777216);
        strokeWidth = typedArray.getDimension(1, 4f);
        typedArray.recycle();

        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setup the stroke
     */
    public void setupStroke() {
        TextPaint strokePaint = strokeView.getPaint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        // Gravity is copied only here, so a later setGravity on this view is not mirrored unless
        // setupStroke runs again.
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = strokeView.getText();
        CharSequence text = getText();
        // Copies the text only when it has changed. With skipSpanned set, only the plain
        // characters are copied and any spans are dropped.
        if (tt == null || !tt.equals(text)) {
            if (skipSpanned) {
                strokeView.setText(text.toString());
            } else {
                strokeView.setText(text);
            }
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first, then the normal text over it.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    public void setSkipSpanned(boolean skip) {
        skipSpanned = skip;
    }

    /**
     * Update the stroke color
     * @param color Color of stroke
     */
    public void setStrokeColor(int color) {
        // Only the colour changes here; the stroke width read at construction stays.
        this.strokeColor = color;
        strokeView.setTextColor(color);
        invalidate();
    }
}
