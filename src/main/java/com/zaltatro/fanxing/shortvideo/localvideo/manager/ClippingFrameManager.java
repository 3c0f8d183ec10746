package com.zaltatro.fanxing.shortvideo.localvideo.manager;

import android.graphics.Bitmap;

import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;

/**
 * The frames shown on the clipping screen for the video being cut: how many, from which video,
 * and where the chosen clip starts (-1 for not chosen yet).
 */
public interface ClippingFrameManager {

    void setFrameCount(int frameCount);

    int getFrameCount();

    void setFrameProvider(LocalVideoFrameProvider provider);

    LocalVideoFrameProvider getFrameProvider();

    void setStartTime(long startTime);

    long getStartTime();

    Bitmap getFrame(int index);

    void release();
}
