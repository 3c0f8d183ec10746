/*
 * A RelativeLayout that always takes a fixed size derived from the screen and clips its children
 * to a rounded rectangle. initSize computes the size and corner radius once during construction.
 * onMeasure forces that size and copies the measured bounds into the clip rectangle, and
 * dispatchDraw clips to a rounded path built from that rectangle.
 */
package com.zaltatro.shortvideoapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class SvUgcAutoRatioRelativeLayout extends RelativeLayout {

    private int width;
    private int height;
    private float cornerRadius;
    private Path clipPath;
    private RectF clipRect;

    public SvUgcAutoRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSize(context);
    }

    private void initSize(Context context) {
        // The size comes from the screen, not the parent: a 1080x1920 screen gives 993 by 729
        // pixels after truncation.
        width = (int) (ScreenUtils.getScreenWidth(context) * 0.92);
        height = (int) (ScreenUtils.getScreenHeight(context) * 0.38);
        cornerRadius = ScreenUtils.dp2px(context, 4.0F);
        clipRect = new RectF(0, 0, width, height);
        clipPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the parent's specs and this view's own layout params have no
        // effect on its size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        clipRect.top = 0;
        clipRect.left = 0;
        clipRect.right = getMeasuredWidth();
        clipRect.bottom = getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current bounds. Only children are clipped,
        // because the view's own background is drawn before dispatchDraw.
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

}
