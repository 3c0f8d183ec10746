/*
 * Stores the MediaFormat given at construction as its output format and fulfils IAudioEncoder with
 * empty method bodies, so init, encodeAudioFrame and release do nothing, and the listener is never
 * called.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.media.MediaFormat;

/**
 * 音频软编码器，这里只是占位
 */
public class SoftAudioEncoder implements IAudioEncoder {

    private final MediaFormat mOutputFormat;

    public SoftAudioEncoder(MediaFormat mediaFormat) {
        mOutputFormat =  mediaFormat;
    }

    @Override
    public void init() {

    }

    @Override
    public void setEncodeListener(IHardAudioEncodeListener listener) {

    }

    @Override
    public void encodeAudioFrame(byte[] data, long timestampUs) {

    }

    @Override
    public void release() {

    }

}
