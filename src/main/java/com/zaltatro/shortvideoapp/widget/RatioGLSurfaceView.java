package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A GLSurfaceView that, while its size is fixed (setFixSize(true)), keeps the width:height ratio
 * (9:16 unless set): the height follows the measured width.
 */
public class RatioGLSurfaceView extends GLSurfaceView {

    private boolean fixSize;
    private float ratio = 9f / 16f;

    public RatioGLSurfaceView(Context context) {
        super(context);
    }

    public RatioGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixSize(boolean fixSize) {
        if (this.fixSize != fixSize) {
            this.fixSize = fixSize;
            requestLayout();
        }
    }

    public boolean isFixSize() {
        return fixSize;
    }

    /**
     * @param ratio width / height
     */
    public void setRatio(float ratio) {
        if (ratio > 0 && this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSize && ratio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                int height = (int) (width / ratio + 0.5f);
                setMeasuredDimension(width, height);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
