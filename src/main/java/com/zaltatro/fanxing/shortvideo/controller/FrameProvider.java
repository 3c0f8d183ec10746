package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.Bitmap;

/**
 * Gives the frames of one video as thumbnails: frame n is taken at n times the frame interval.
 * prepare opens the video, start begins extracting in the background, release frees it.
 */
public interface FrameProvider extends VideoFrameController {

    boolean prepare();

    void start();

    /**
     * The thumbnail of frame position, or null when it can't be had (yet).
     */
    Bitmap getFrame(int position);

    void setFrameInterval(long intervalMs);

    /**
     * The same as setFrameInterval: each thumbnail stands for this many milliseconds.
     */
    void setFrameDuration(long durationMs);

    void release();
}
