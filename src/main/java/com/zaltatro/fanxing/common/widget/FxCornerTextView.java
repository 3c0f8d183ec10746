package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;

/**
 * TextView whose rounded background and text colours, normal and pressed, come from XML
 * attributes.
 */
public class FxCornerTextView extends TextView {

    private float strokeWidth;

    private int strokeColor;

    private float cornerRadius;

    private GradientDrawable normalBackground, pressedBackground;

    public FxCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FxCornerTextView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // With null attrs no styling is applied at all.
        TypedArray array = attrs == null ? null : context
                .obtainStyledAttributes(attrs, R.styleable.FxCornerTextView);

        if (array != null) {

            // The default 1 marks a colour as unset, so an attribute whose value is exactly 1 is
            // also treated as absent.
            int bg_nor = array.getColor(
                    R.styleable.FxCornerTextView_bg_nor, 1), bg_pre = array.getColor(
                    R.styleable.FxCornerTextView_bg_pre, 1), text_nor = array.getColor(
                    R.styleable.FxCornerTextView_text_nor, 1), text_pre = array.getColor(
                    R.styleable.FxCornerTextView_text_pre, 1);

            strokeWidth = array.getDimension(R.styleable.FxCornerTextView_stroke_w, 0);
            strokeColor = array.getColor(R.styleable.FxCornerTextView_stroke_color, 0);

            cornerRadius = array.getDimension(R.styleable.FxCornerTextView_corner, 0);

            normalBackground = new GradientDrawable();
            pressedBackground = new GradientDrawable();

            // Both background colours given: a state list is built. Pressed must be added first
            // because the empty state set matches every state.
            if (bg_nor != 1 && bg_pre != 1) {

                StateListDrawable stateListDrawable = new StateListDrawable();

                normalBackground.setColor(bg_nor);
                // Eight values are x/y radius pairs for the four corners, all equal here.
                normalBackground.setCornerRadii(new float[]{cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius});

                pressedBackground.setColor(bg_pre);
                pressedBackground.setCornerRadii(new float[]{cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius});

                // Only the normal background gets the stroke; the pressed state shows no border.
                normalBackground.setStroke((int) strokeWidth, strokeColor);

                stateListDrawable.addState(
                        new int[]{android.R.attr.state_pressed},
                        pressedBackground);

                stateListDrawable.addState(
                        new int[]{},
                        normalBackground);

                setBackgroundDrawable(stateListDrawable);
            }

            if (text_nor != 1 && text_pre != 1) {

                // The pressed entry comes first for the same reason: the empty state set matches
                // everything.
                ColorStateList textColorList = new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{
                        text_pre, text_nor
                });

                setTextColor(textColorList);
            }

            // Only the normal colour given: a plain background with no pressed feedback. If only
            // bg_pre is set, no background is applied.
            if (bg_nor != 1 && bg_pre == 1) {
                normalBackground.setColor(bg_nor);
                normalBackground.setCornerRadii(new float[]{cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius});
                // The cast truncates, e.g. 1.5px becomes 1px.
                normalBackground.setStroke((int) strokeWidth, strokeColor);
                setBackgroundDrawable(normalBackground);
            }

            if (text_nor != 1 && text_pre == 1)
                setTextColor(text_nor);

            array.recycle();
        }
    }

    /**
     * Keeps the stroke and corner radius from XML but replaces the whole background, so any
     * pressed state is lost.
     */
    public void setCorBackgroundColor(int colorId) {
        applyBackground(colorId, (int) strokeWidth, strokeColor);
    }

    /**
     * colorId goes straight to setColor, so it must be a colour value, not a resource id.
     */
    public void applyBackground(int colorId, int strokeWith, int strokeColor) {
        normalBackground = new GradientDrawable();
        normalBackground.setColor(colorId);
        normalBackground.setCornerRadii(new float[]{cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius});
        normalBackground.setStroke(strokeWith, strokeColor);
        setBackgroundDrawable(normalBackground);
    }
}
