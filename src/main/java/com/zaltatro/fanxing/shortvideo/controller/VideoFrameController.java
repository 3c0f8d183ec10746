package com.zaltatro.fanxing.shortvideo.controller;

/**
 * Extracts a video's frames in the background at a set interval.
 */
public interface VideoFrameController {

    void setFrameInterval(long intervalMs);

    void start();

    void release();
}
