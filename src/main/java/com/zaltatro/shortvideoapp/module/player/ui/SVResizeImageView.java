/*
 * Sizes an image view from a video's aspect ratio and a container size. fitToContainer works out a
 * target width and height for one of four fit modes and requests layout, and onMeasure then
 * replaces the measured size with that target. It recalculates only when the mode or a dimension
 * changes. Until a size is computed, normal measurement applies.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SVResizeImageView extends SVFrescoImageView {
    /**
     * Inputs from the last call, compared on each call to skip recalculation when nothing changed.
     */
    private int lastContainerWidth, lastContainerHeight;
    private int lastVideoWidth, lastVideoHeight;
    /**
     * Computed target size. Zero in either one means the superclass measurement is kept.
     */
    private int mViewWidth, mViewHeight;
    /**
     * Never changed within this class, so the override is always active.
     */
    private boolean resizeEnabled = true;
    private int fitMode;

    public SVResizeImageView(Context context) {
        super(context);
    }

    public SVResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVResizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Mode 1 fits inside the container, mode 2 covers it, and mode 3 matches the container width.
     * For example, a 1080x1920 container with a 1920x1080 video gives 1080x607 in mode 1 and
     * 3413x1920 in mode 2. Any other mode keeps the previous size but still requests layout.
     */
    public void fitToContainer(int fitMode, int windowWidth, int windowHeight, int vWidth, int vHeight) {
        if (fitMode != this.fitMode
                || lastContainerWidth != windowWidth || lastContainerHeight != windowHeight
                || lastVideoWidth != vWidth || lastVideoHeight != vHeight) {
            this.fitMode = fitMode;
            lastContainerWidth = windowWidth;
            lastContainerHeight = windowHeight;
            lastVideoWidth = vWidth;
            lastVideoHeight = vHeight;
            float windowRation = (float) windowWidth / windowHeight;
            float videoRatio = (float) vWidth / vHeight;
            switch (this.fitMode) {
                case 1:
                    if (videoRatio > windowRation) {
                        mViewWidth = windowWidth;
                        mViewHeight = (int) (windowWidth / videoRatio);
                    } else {
                        mViewHeight = windowHeight;
                        mViewWidth = (int) (windowHeight * videoRatio);
                    }
                    break;
                case 2:
                    if (videoRatio > windowRation) {
                        mViewHeight = windowHeight;
                        mViewWidth = (int) (windowHeight * videoRatio);
                    } else {
                        mViewHeight = (int) (windowWidth / videoRatio);
                        mViewWidth = windowWidth;
                    }
                    break;
                case 3:
                    mViewWidth = windowWidth;
                    mViewHeight = (int) (windowWidth / videoRatio);
                    break;
                case 4:
                    // Mode 4 fits first, then fills when the leftover gap is under a fifth of the
                    // container. For example, a 1080x1920 container with a 1080x1700 video fits at
                    // 1080x1700, and the gap of 220 is below 384, so it becomes 1219x1920.
                    if (videoRatio > windowRation) {
                        mViewWidth = windowWidth;
                        mViewHeight = (int) (windowWidth / videoRatio);
                        int delt = windowHeight - mViewHeight;
                        if (delt < windowHeight / 5f) {
                            mViewHeight = windowHeight;
                            mViewWidth = (int) (windowHeight * videoRatio);
                        }
                    } else {
                        mViewHeight = windowHeight;
                        mViewWidth = (int) (windowHeight * videoRatio);
                        int delt = windowWidth - mViewWidth;
                        if (delt < windowWidth / 5f) {
                            mViewWidth = windowWidth;
                            mViewHeight = (int) (windowWidth / videoRatio);
                        }
                    }
                    break;
            }
            Logger.debug("SVResize mViewWidth =" + mViewWidth + "  mViewHeight=" + mViewHeight + " url=" + getTag());
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // super.onMeasure runs first so the view still does its own measurement before the
        // override replaces the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (resizeEnabled) {
            if (mViewWidth == 0 || mViewHeight == 0) {
                return;
            }
            setMeasuredDimension(mViewWidth, mViewHeight);
        }
    }
}
