package com.zaltatro.shortvideoapp.module.ugc;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

/**
 * Callback of a transcode job that remembers how it ended, so a caller that waits for the job can
 * ask isSuccess() afterwards.
 */
public abstract class TranscodeCallback implements IProcessCallback {

    private volatile boolean success;

    @Override
    public void onSuccess() {
        success = true;
    }

    @Override
    public void onFailed() {
        success = false;
    }

    public boolean isSuccess() {
        return success;
    }
}
