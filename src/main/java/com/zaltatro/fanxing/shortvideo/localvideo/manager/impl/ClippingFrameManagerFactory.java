package com.zaltatro.fanxing.shortvideo.localvideo.manager.impl;

import android.graphics.Bitmap;

import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.manager.ClippingFrameManager;

/**
 * Holds the one ClippingFrameManager shared by the local video list and the clipping screen.
 */
public class ClippingFrameManagerFactory {

    private static final ClippingFrameManager instance = new ClippingFrameManagerImpl();

    private ClippingFrameManagerFactory() {
    }

    public static ClippingFrameManager getInstance() {
        return instance;
    }

    static class ClippingFrameManagerImpl implements ClippingFrameManager {
        private int frameCount;
        private LocalVideoFrameProvider provider;
        private long startTime = -1;

        @Override
        public synchronized void setFrameCount(int frameCount) {
            this.frameCount = frameCount;
        }

        @Override
        public synchronized int getFrameCount() {
            return frameCount;
        }

        /**
         * A new video's provider replaces (and frees) the previous one.
         */
        @Override
        public synchronized void setFrameProvider(LocalVideoFrameProvider provider) {
            if (this.provider != null && this.provider != provider) {
                this.provider.release();
            }
            this.provider = provider;
        }

        @Override
        public synchronized LocalVideoFrameProvider getFrameProvider() {
            return provider;
        }

        @Override
        public synchronized void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public synchronized long getStartTime() {
            return startTime;
        }

        @Override
        public Bitmap getFrame(int index) {
            LocalVideoFrameProvider p;
            synchronized (this) {
                p = provider;
                if (index < 0 || index >= frameCount) {
                    return null;
                }
            }
            return p != null ? p.getFrame(index) : null;
        }

        @Override
        public synchronized void release() {
            if (provider != null) {
                provider.release();
                provider = null;
            }
            frameCount = 0;
            startTime = -1;
        }
    }
}
