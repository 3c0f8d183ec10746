/*
 * A player view whose surface size and measured size come from a screen-fit size computed once at
 * construction. These replace the sizes that the layout and the texture would otherwise supply.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.zaltatro.shortvideoapp.module.player.report.VideoViewResizer;
import com.zaltatro.svplayer.api.SVPlayerView;

public class SVResizePlayerView extends SVPlayerView {

    public SVResizePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceSize();
    }

    public SVResizePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceSize();
    }

    private void initSurfaceSize() {
        int[] surfaceSize = VideoViewResizer.computeScreenFitSize();
        // When fewer than two values come back, the superclass sizes stay untouched and fixSize
        // stays true.
        if (surfaceSize.length >= 2) {
            mSurfaceWidth = surfaceSize[0];
            mSurfaceHeight = surfaceSize[1];
            // without a valid size, keep the default measurement
            if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
                fixSize = false;
            }
        }
    }

    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
    }

    /**
     * This initializer runs after super() returns and before initSurfaceSize, so a false value set
     * there is not overwritten.
     */
    private boolean fixSize = true;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each nonzero screen-fit dimension replaces the texture's own value. For example, a
        // computed 1080 by 0 passes 1080 and the texture's height.
        super.onSurfaceTextureAvailable(surface, mSurfaceWidth != 0 ? mSurfaceWidth : width, mSurfaceHeight != 0 ? mSurfaceHeight : height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While fixSize is true, the measured size is the screen-fit size whatever the parent's
        // measure specs ask.
        if (fixSize)
            setMeasuredDimension(mSurfaceWidth, mSurfaceHeight);
    }
}
