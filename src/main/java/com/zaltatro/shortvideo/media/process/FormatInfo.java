package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

/**
 * Video stream format reported by the native extractor (FfmpegExtractor): picture size, H.264
 * parameter sets, rotation, length (ms) and the native codec context.
 */
@CalledByNative
public class FormatInfo {
    public int width;
    public int height;
    /** H.264 sequence and picture parameter sets, without start codes. */
    public byte[] sps;
    public byte[] pps;
    /** Clockwise rotation in degrees (0, 90, 180, 270). */
    public int rotateAngle;
    /** Length of the video stream in ms. */
    public long vidoeDuration;
    /** Frame rate of the video stream. */
    public float frameRate;
    /** Native AVCodecContext of the stream, for the software decoder. */
    public long codecContext;

    @CalledByNative
    public FormatInfo() {
    }

    @Override
    public String toString() {
        return "FormatInfo{" + width + "x" + height + ", rotate=" + rotateAngle + ", duration=" + vidoeDuration
                + "ms, fps=" + frameRate + ", sps=" + (sps == null ? 0 : sps.length) + "B, pps="
                + (pps == null ? 0 : pps.length) + "B}";
    }
}
