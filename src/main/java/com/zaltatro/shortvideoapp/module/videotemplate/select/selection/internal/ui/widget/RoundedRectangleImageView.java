/*
 * An ImageView that clips its drawing to a rounded rectangle with a 2 dp corner radius, rebuilding
 * the clip path whenever it is measured.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedRectangleImageView extends ImageView {
    private float cornerRadius;
    private Path clipPath;
    private RectF rect;

    public RoundedRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShape(context);
    }

    private void initShape(Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: at a density of 3 the radius is 6 px.
        this.cornerRadius = 2 * scale;
        this.clipPath = new Path();
        this.rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The path follows the measured size, so a resized view gets new corners.
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        this.clipPath.reset();
        this.clipPath.addRoundRect(rect, cornerRadius,cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip has to be set before super.onDraw so the image pixels are cut to the rounded
        // shape.
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
    }
}
