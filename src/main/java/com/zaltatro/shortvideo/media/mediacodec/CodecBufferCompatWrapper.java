package com.zaltatro.shortvideo.media.mediacodec;

import android.os.Build;

import java.nio.ByteBuffer;

/**
 * A codec's input/output buffers by index on every API level: per-index getters from
 * Lollipop on, the buffer arrays (fetched once after start) before.
 */
public class CodecBufferCompatWrapper {
    private final ICodec mCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;

    /** Create after the codec is started. */
    public CodecBufferCompatWrapper(ICodec codec) {
        mCodec = codec;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = codec.getInputBuffers();
            mOutputBuffers = codec.getOutputBuffers();
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getInputBuffer(index);
        }
        return mInputBuffers[index];
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getOutputBuffer(index);
        }
        if (mOutputBuffers == null) {
            mOutputBuffers = mCodec.getOutputBuffers();
        }
        return mOutputBuffers[index];
    }

    /** Call after dequeueOutputBuffer returned INFO_OUTPUT_BUFFERS_CHANGED. */
    public void refreshOutputBuffers() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mOutputBuffers = mCodec.getOutputBuffers();
        }
    }
}
