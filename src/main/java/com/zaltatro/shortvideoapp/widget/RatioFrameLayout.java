package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while its size is fixed (setFixSize(true)), keeps the width:height ratio
 * (9:16 unless set): the height follows the measured width. Otherwise it measures as a plain
 * FrameLayout.
 */
public class RatioFrameLayout extends FrameLayout {

    private boolean fixSize;
    private float ratio = 9f / 16f;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
