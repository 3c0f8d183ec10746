/*
 * Sizes a video's view so that the video keeps its aspect ratio inside a container. Static helpers
 * compute a width-height pair: from the view's current size, from the screen width with a 16:9
 * height when full width is forced, or, in computeScreenFitSize, from the screen minus the status
 * bar stretched to 16:9. An instance applies the fitted size through resizeViewToVideo once and
 * ignores later calls. layoutVideo separately remembers its last window size, video size and fit
 * mode, and sets the layout again only when one of them changes.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * Description: 视频View重调助手类
 */

public class VideoViewResizer {

    /**
     * Set after the first size with a non-zero width is applied. Nothing here resets it, so
     * resizeViewToVideo resizes a given instance at most once.
     */
    private boolean sizeApplied;

    private String logTag = "VideoViewResizeHelper";

    /**
     * The cached inputs and outputs of layoutVideo start at 0, so a first call with mode 0 and all
     * sizes 0 returns early.
     */
    private int fitMode;
    private int viewWidth;
    private int viewHeight;

    private int containerWidth;
    private int containerHeight;
    private int videoWidth;
    private int videoHeight;

    public int[] calculateSizeFromSession(View view, RecordSession recordSession) {
        // A null session gives null, just as a zero dimension does in resizeViewToVideo.
        if (recordSession == null) return null;
        return resizeViewToVideo(view, recordSession.getVideoWidth(), recordSession.getVideoHeight());
    }

    public int[] resizeViewToVideo(View view, int videoWidth, int videoHeight) {
        // Zero sizes are rejected before any ratio is computed.
        if (videoWidth == 0 || videoHeight == 0)
            return null;
        if (sizeApplied) return null;
        return applyFittedSize(view, videoWidth, videoHeight);
    }

    public static int[] computeFullWidthSize(View videoView, int videoWidth, int videoHeight) {
        // 强制FullWidth
        return computeFittedSize(videoView, videoWidth, videoHeight, true);
    }

    /**
     * 居中适配(width>=height,以宽为准，width<height,以高为准)
     */
    public static int[] computeFittedSize(View videoView, int videoWidth, int videoHeight, boolean forceFullWidth) {
        if (videoView == null)
            return null;
        //视频比例
        float videoHWRatio = 1.0f * videoHeight / (1.0f * videoWidth);
        float videoWHRatio = 1.0f * videoWidth / (1.0f * videoHeight);
        //控件尺寸
        int containerWidth = videoView.getWidth();
        int containerHeight = videoView.getHeight();
        // Unless the video is exactly 16:9 tall, the view size is replaced by the screen width and
        // a 16:9 height: a width of 1080 gives 16 * 1080 / 9 = 1920.
        if (forceFullWidth && 1.0f * videoHeight / videoWidth != 16 / 9f) {
            containerWidth = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
            containerHeight = 16 * containerWidth / 9;
        }

        int realWidth;
        int realHeight;
        // A 1920x1080 video in a 1080x1920 container gets width 1080 and height (int)(1080 *
        // 0.5625) = 607, which fits, so no clamp is needed.
        if (videoWidth >= videoHeight) {
            // 横屏视频
            realWidth = containerWidth;
            realHeight = (int) (containerWidth * videoHWRatio);
            if (realHeight > containerHeight) {
                realHeight = containerHeight;
                realWidth = (int) (containerHeight * videoWHRatio);
            }
        } else {
            // 竖屏视频
            realHeight = containerHeight;
            realWidth = (int) (containerHeight * videoWHRatio);
            // A 720x1280 video in an 800x1600 container would need width 900 at full height. That
            // is too wide, so width becomes 800 and height (int)(800 * 1.777) = 1422.
            if (realWidth > containerWidth) {
                realWidth = containerWidth;
                realHeight = (int) (containerWidth * videoHWRatio);
            }
        }
        Logger.print("ResizeLog", "realWidth =" + realWidth + " realHeight =" + realHeight);
        return new int[]{realWidth, realHeight};
    }

    public static int[] computeScreenFitSize() {
        int[] sizeSet = ScreenUtils.getScreenSize(BaseCommonApplication.getAppContext());
        int mScreenWidth = sizeSet[0];
        int mScreenHeight = sizeSet[1] - ScreenUtils.getStatusBarHeight(BaseCommonApplication.getAppContext());
        float targetRatio = 16 * 1.0f / 9;
        float srcRatio = mScreenHeight * 1.0f / (1.0f * mScreenWidth);
        // On a 1080x2340 screen with an 80 px status bar the height is 2260, ratio 2.09 ≥ 1.78.
        // Width then becomes round(2260 / 1.778) = 1271, which can exceed the screen width.
        if (srcRatio < targetRatio) {
            //按mScreenWidth，调整mScreenHeight
            mScreenHeight = Math.round(mScreenWidth * targetRatio);
        } else {
            //按mScreenHeight，调整mScreenWidth
            mScreenWidth = Math.round(mScreenHeight / targetRatio);
        }
        return new int[]{mScreenWidth, mScreenHeight};
    }

    private int[] applyFittedSize(final View view, final int videoWidth, final int videoHeight) {
        int[] fittingRect = computeFittedSize(view, videoWidth, videoHeight, false);
        // An unmeasured view yields width 0, so nothing is applied and sizeApplied stays false,
        // letting a later call retry.
        if (fittingRect != null && fittingRect[0] != 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = fittingRect[0];
            lp.height = fittingRect[1];
            view.setLayoutParams(lp);
            view.requestLayout();
            sizeApplied = true;
            Logger.print(logTag, "setViewSize  videoWidth = " + fittingRect[0] + " videoHeight = " + fittingRect[1]);
        }
        return fittingRect;
    }

    public void layoutVideo(View electricityDragView, int fitMode, int mWindowWidth, int mWindowHeight,
                            int mVideoWidth, int mVideoHeight) {
        // Same inputs as last time means the view already has this size, so layout is skipped.
        if (fitMode == this.fitMode && this.containerWidth == mWindowWidth && this.containerHeight == mWindowHeight
                && this.videoWidth == mVideoWidth && this.videoHeight == mVideoHeight) return;
        this.fitMode = fitMode;
        this.containerWidth = mWindowWidth;
        this.containerHeight = mWindowHeight;
        this.videoWidth = mVideoWidth;
        this.videoHeight = mVideoHeight;
        float windowRation = (float) mWindowWidth / mWindowHeight;
        float videoRatio = (float) mVideoWidth / mVideoHeight;
        int delt;
        // Mode 1 fits inside the window, mode 2 fills it and may crop, and mode 3 fixes the width.
        // Mode 4 fits unless the leftover gap is under a fifth of the window, then fills. Any
        // other mode keeps the previous view size.
        switch (this.fitMode) {
            case 1:
                if (videoRatio > windowRation) {
                    viewWidth = mWindowWidth;
                    viewHeight = (int) ((float) mWindowWidth / videoRatio);
                } else {
                    viewHeight = mWindowHeight;
                    viewWidth = (int) ((float) mWindowHeight * videoRatio);
                }
                break;
            case 2:
                if (videoRatio > windowRation) {
                    viewHeight = mWindowHeight;
                    viewWidth = (int) ((float) mWindowHeight * videoRatio);
                } else {
                    viewHeight = (int) ((float) mWindowWidth / videoRatio);
                    viewWidth = mWindowWidth;
                }
                break;
            case 3:
                viewWidth = mWindowWidth;
                viewHeight = (int) ((float) mWindowWidth / videoRatio);
                break;
            case 4:
                if (videoRatio > windowRation) {
                    viewWidth = mWindowWidth;
                    viewHeight = (int) ((float) mWindowWidth / videoRatio);
                    delt = mWindowHeight - viewHeight;
                    // Window 1080x1920 with a 1080x1600 video (ratio 0.675) gives height 1600 and
                    // gap 320 < 384, so the view fills: height 1920 and width (int)(1920 * 0.675)
                    // = 1296.
                    if ((float) delt < (float) mWindowHeight / 5.0F) {
                        viewHeight = mWindowHeight;
                        viewWidth = (int) ((float) mWindowHeight * videoRatio);
                    }
                } else {
                    viewHeight = mWindowHeight;
                    viewWidth = (int) ((float) mWindowHeight * videoRatio);
                    delt = mWindowWidth - viewWidth;
                    if ((float) delt < (float) mWindowWidth / 5.0F) {
                        viewWidth = mWindowWidth;
                        viewHeight = (int) ((float) mWindowWidth / videoRatio);
                    }
                }
        }
        Logger.log("SVResize mViewWidth =" + viewWidth + "  mViewHeight=" + viewHeight);
        // The computed size is always applied once the inputs have changed, even when it equals
        // the previous size.
        ViewGroup.LayoutParams lp = electricityDragView.getLayoutParams();
        lp.width = viewWidth;
        lp.height = viewHeight;
        electricityDragView.setLayoutParams(lp);
        electricityDragView.requestLayout();
    }
}
