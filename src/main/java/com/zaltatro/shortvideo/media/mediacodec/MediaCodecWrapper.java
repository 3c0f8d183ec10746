package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ICodec over an android MediaCodec decoder (or encoder) for one mime type.
 */
public class MediaCodecWrapper implements ICodec {
    private final MediaCodec mCodec;

    /** A decoder for the mime type (e.g. "video/avc"). */
    public MediaCodecWrapper(String mimeType) throws IOException {
        this(mimeType, false);
    }

    public MediaCodecWrapper(String mimeType, boolean encoder) throws IOException {
        mCodec = encoder ? MediaCodec.createEncoderByType(mimeType) : MediaCodec.createDecoderByType(mimeType);
    }

    public MediaCodec getMediaCodec() {
        return mCodec;
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mCodec.configure(format, surface, crypto, flags);
    }

    @Override
    public void start() {
        mCodec.start();
    }

    @Override
    public void stop() {
        mCodec.stop();
    }

    @Override
    public void flush() {
        mCodec.flush();
    }

    @Override
    public void release() {
        mCodec.release();
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        return mCodec.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return mCodec.dequeueOutputBuffer(info, timeoutUs);
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        mCodec.releaseOutputBuffer(index, render);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ByteBuffer[] getInputBuffers() {
        return mCodec.getInputBuffers();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ByteBuffer[] getOutputBuffers() {
        return mCodec.getOutputBuffers();
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getInputBuffer(index);
        }
        return getInputBuffers()[index];
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getOutputBuffer(index);
        }
        return getOutputBuffers()[index];
    }
}
