package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.common.shortvideo.helper.ClippingFrameProvider;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;

/**
 * Registered with ServiceRouter under "ClippingFrameProvider": a new frame provider for each
 * local video.
 */
public class LocalVideoFactory implements ClippingFrameProvider {

    private LocalVideoFactory() {
    }

    private static class Holder {
        private static final LocalVideoFactory INSTANCE = new LocalVideoFactory();
    }

    public static LocalVideoFactory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public FrameProvider getFrameController(String videoPath) {
        return new LocalVideoFrameProvider(videoPath);
    }
}
