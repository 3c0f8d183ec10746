package com.zaltatro.shortvideo.media.record.codec;

/**
 * Output of a recorder video encoder: picture size, bit rate (bit/s), frame rate and key-frame
 * interval (frames).
 */
public class VideoStreamFormat {
    public int width;
    public int height;
    public int bitRate;
    public int frameRate;
    public int gopSize;

    public VideoStreamFormat() {
    }

    public VideoStreamFormat(int width, int height, int bitRate, int frameRate, int gopSize) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.gopSize = gopSize;
    }

    @Override
    public String toString() {
        return "VideoStreamFormat{" + width + "x" + height + ", bitRate=" + bitRate + ", fps=" + frameRate + ", gop=" + gopSize + "}";
    }
}
