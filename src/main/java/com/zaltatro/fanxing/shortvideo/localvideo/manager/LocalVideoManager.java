package com.zaltatro.fanxing.shortvideo.localvideo.manager;

import com.zaltatro.fanxing.shortvideo.localvideo.manager.impl.ClippingFrameManagerFactory;

/**
 * What the local video import holds while its screens are open; release frees it when the
 * video list closes.
 */
public class LocalVideoManager {

    private static final LocalVideoManager instance = new LocalVideoManager();

    private LocalVideoManager() {
    }

    public static LocalVideoManager getInstance() {
        return instance;
    }

    /**
     * Frees the frames and the video opened for clipping.
     */
    public void release() {
        ClippingFrameManagerFactory.getInstance().release();
    }
}
