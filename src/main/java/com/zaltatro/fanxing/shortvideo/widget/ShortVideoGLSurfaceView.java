package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview surface of the recorder. Display mode 0 stretches the preview over the
 * view; mode 1 keeps the 9:16 frame of the recording and fits it in the view's width.
 */
public class ShortVideoGLSurfaceView extends GLSurfaceView {

    private int displayMode;

    public ShortVideoGLSurfaceView(Context context) {
        super(context);
    }

    public ShortVideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(int displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            requestLayout();
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (displayMode == 1) {
            int width = getMeasuredWidth();
            int height = width * 16 / 9;
            int maxHeight = getMeasuredHeight();
            if (maxHeight > 0 && height > maxHeight) {
                height = maxHeight;
                width = height * 9 / 16;
            }
            setMeasuredDimension(width, height);
        }
    }
}
