package com.zaltatro.shortvideo.media.player;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

/**
 * Picture format of decoded frames, reported by the native decoder when it changes.
 */
@CalledByNative
public class MediaInfo {
    public int width;
    public int height;
    public int strideWidth;
    public int strideHeight;
    public int rotateAngle;
    /** Pixel format of the frames (native value). */
    public int pixelFormat;

    @CalledByNative
    public MediaInfo() {
    }

    @Override
    public String toString() {
        return "MediaInfo{" + width + "x" + height + ", stride " + strideWidth + "x" + strideHeight
                + ", rotate=" + rotateAngle + ", pixelFormat=" + pixelFormat + "}";
    }
}
