/*
 * Computes how to fit a source frame inside a target frame without distorting it.
 * computerParamsWithBackground keeps the full target canvas and centres the scaled image with x/y
 * offsets, leaving bands for a background. computerParamsRatio shrinks the canvas to the scaled
 * image itself, with zero offsets and even dimensions.
 */
package com.zaltatro.shortvideo.media.base.api;

/**
 * 用于视频转码等，计算缩放的工具类
 *
 */

public class TransformUtils {

    /**
     * 计算x、y坐标，以保持源图像的宽高比，设置偏移的xy坐标，该背景可设置为模糊
     *
     * @param totalWidth  目标宽
     * @param totalHeight 目标高
     * @param srcWidth    源宽
     * @param srcHeight   源高
     * @return 转码参数，包括x,y,以及背景的宽高
     */
    public static final TranscodeParams computerParamsWithBackground(int srcWidth, int srcHeight, int totalWidth, int totalHeight) {
        TranscodeParams params = new TranscodeParams();
        params.totalWidth = totalWidth;
        params.totalHeight = totalHeight;
        // Cross-multiplying compares the aspect ratios exactly in integers, with no float
        // rounding; for example, 1080x1920 into 720x1280 gives 1382400 on both sides.
        if (srcWidth * totalHeight == srcHeight * totalWidth) {//比例相同
            params.targetX = 0;
            params.targetY = 0;
            params.targetWidth = totalWidth;
            params.targetHeight = totalHeight;
        } else {
            float widthRatio = srcWidth * 1.0f / totalWidth;
            float heightRatio = srcHeight * 1.0f / totalHeight;
            // The larger ratio marks the side that must shrink more; for example, 1440x720 into
            // 720x1280 gives ratios 2.0 and 0.5625, so the target becomes 720x360.
            if (widthRatio >= heightRatio) {//以宽边为准
                params.targetWidth = totalWidth;
                params.targetHeight = (int) (srcHeight / widthRatio);
                params.targetX = 0;
                // Centres vertically, so (1280 - 360) / 2 = 460 in that example; integer division
                // drops any odd leftover pixel.
                params.targetY = (totalHeight -  params.targetHeight) / 2;
            } else {//以高边为准
                params.targetHeight = totalHeight;
                // For example, 720x1440 into 720x720 gives a height ratio of 2.0, so the width
                // becomes 360 and targetX = (720 - 360) / 2 = 180.
                params.targetWidth = (int) (srcWidth / heightRatio);
                params.targetX = (totalWidth - params.targetWidth) / 2;
                params.targetY = 0;
            }
        }
        return params;
    }

    /**
     * 计算x、y坐标，以保持源图像的宽高比，设置偏移的xy坐标，不设背景
     *
     * @param totalWidth  目标宽
     * @param totalHeight 目标高
     * @param srcWidth    源宽
     * @param srcHeight   源高
     * @return 转码参数，包括x,y,以及背景的宽高
     */
    public static final TranscodeParams computerParamsRatio(int srcWidth, int srcHeight, int totalWidth, int totalHeight) {

        //宽高应该均为偶数
        if (totalWidth % 2 != 0) {
            // An odd size is lowered by one, so a 721-wide target becomes 720 before any ratio is
            // computed.
            totalWidth -= 1;
        }
        if (totalHeight % 2 != 0) {
            totalHeight -= 1;
        }
        TranscodeParams params = new TranscodeParams();
        params.targetX = 0;
        params.targetY = 0;
        if (srcWidth * totalHeight == srcHeight * totalWidth) {//比例相同
            params.targetWidth = totalWidth;
            params.totalWidth = totalWidth;
            params.targetHeight = totalHeight;
            params.totalHeight = totalHeight;
        } else {
            float widthRatio = srcWidth * 1.0f / totalWidth;
            float heightRatio = srcHeight * 1.0f / totalHeight;
            if (widthRatio >= heightRatio) {//以宽边为准
                params.targetWidth = totalWidth;
                params.targetHeight = (int) (srcHeight / widthRatio);
                // The truncated scaled size can be odd, so it is lowered by one as well; a
                // computed 405 becomes 404.
                if (params.targetHeight % 2 != 0) {
                    params.targetHeight -= 1;
                }
            } else {//以高边为准
                params.targetHeight = totalHeight;
                params.targetWidth = (int) (srcWidth / heightRatio);
                if (params.targetWidth % 2 != 0) {
                    params.targetWidth -= 1;
                }
            }
            // The canvas equals the scaled image, so no background band remains and the offsets
            // stay 0.
            params.totalWidth = params.targetWidth;
            params.totalHeight = params.targetHeight;
        }
        return params;
    }

}
