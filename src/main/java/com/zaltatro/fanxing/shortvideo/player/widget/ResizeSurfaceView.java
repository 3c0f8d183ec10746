package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A video surface sized to the video inside its container: mode 1 fits inside, 2 fills and
 * overflows, 3 matches the width, 4 fits inside but fills when the gap left would be under a
 * fifth of that side.
 */
public class ResizeSurfaceView extends SurfaceView {

    private int lastContainerWidth, lastContainerHeight;
    private int lastVideoWidth, lastVideoHeight;
    private int viewWidth, viewHeight;
    private int fitMode;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void fitToContainer(int fitMode, int windowWidth, int windowHeight, int vWidth, int vHeight) {
        if (windowWidth <= 0 || windowHeight <= 0 || vWidth <= 0 || vHeight <= 0) {
            return;
        }
        if (fitMode == this.fitMode && lastContainerWidth == windowWidth && lastContainerHeight == windowHeight
                && lastVideoWidth == vWidth && lastVideoHeight == vHeight) {
            return;
        }
        this.fitMode = fitMode;
        lastContainerWidth = windowWidth;
        lastContainerHeight = windowHeight;
        lastVideoWidth = vWidth;
        lastVideoHeight = vHeight;
        float windowRatio = (float) windowWidth / windowHeight;
        float videoRatio = (float) vWidth / vHeight;
        switch (fitMode) {
            case 1:
                if (videoRatio > windowRatio) {
                    viewWidth = windowWidth;
                    viewHeight = (int) (windowWidth / videoRatio);
                } else {
                    viewHeight = windowHeight;
                    viewWidth = (int) (windowHeight * videoRatio);
                }
                break;
            case 2:
                if (videoRatio > windowRatio) {
                    viewHeight = windowHeight;
                    viewWidth = (int) (windowHeight * videoRatio);
                } else {
                    viewHeight = (int) (windowWidth / videoRatio);
                    viewWidth = windowWidth;
                }
                break;
            case 3:
                viewWidth = windowWidth;
                viewHeight = (int) (windowWidth / videoRatio);
                break;
            case 4:
                if (videoRatio > windowRatio) {
                    viewWidth = windowWidth;
                    viewHeight = (int) (windowWidth / videoRatio);
                    if (windowHeight - viewHeight < windowHeight / 5f) {
                        viewHeight = windowHeight;
                        viewWidth = (int) (windowHeight * videoRatio);
                    }
                } else {
                    viewHeight = windowHeight;
                    viewWidth = (int) (windowHeight * videoRatio);
                    if (windowWidth - viewWidth < windowWidth / 5f) {
                        viewWidth = windowWidth;
                        viewHeight = (int) (windowWidth / videoRatio);
                    }
                }
                break;
            default:
                break;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }
}
