/*
 * Holds a JNI handle to a native muxer and forwards each call to it. A handle of 0 means that
 * creation produced no handle or that release already ran; every call then does nothing, and
 * addTrack reports track 0. The static block runs native class setup once, when the class loads,
 * before any instance can create its handle.
 */
package com.zaltatro.shortvideo.media.record.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class NativeFfmpegMuxer {
    // Native class initialization when this class is loaded.
    static {
        classInitNative();
    }

    /**
     * This handle is the only state. release resets it to 0, so a second release or any later call
     * does nothing instead of passing a freed handle to native code.
     */
    private long mNativeHandle = 0;

    public NativeFfmpegMuxer(String outputPath) {
        mNativeHandle = createFfmpegMuxerNative(outputPath);
    }

    public int addTrack(MediaFormat format) {
        return mNativeHandle != 0 ? addTrackNative(mNativeHandle, format) : 0;
    }

    public void writeSampleData(int track, ByteBuffer data,
            MediaCodec.BufferInfo bufferInfo) {
        if (mNativeHandle != 0) {
            // BufferInfo is flattened into its four fields; offset and size pick out the bytes of
            // data to write, and the timestamp is in microseconds.
            writeSampleDataNative(mNativeHandle, track, data, bufferInfo.offset,
                    bufferInfo.size, bufferInfo.presentationTimeUs,
                    bufferInfo.flags);
        }
    }

    public void release() {
        if (mNativeHandle != 0) {
            releaseNative(mNativeHandle);
        }
        mNativeHandle = 0;
    }

    public void stop() {
        if (mNativeHandle != 0) {
            stopNative(mNativeHandle);
        }
    }

    public void start() {
        if (mNativeHandle != 0) {
            startNative(mNativeHandle);
        }
    }

    // Here are JNI methods of the internal implementation.
    private static native void classInitNative();

    private static native long createFfmpegMuxerNative(String outputPath);

    private native int addTrackNative(long nativeHandle, MediaFormat format);

    private native void writeSampleDataNative(long nativeHandle, int trackIndex,
            ByteBuffer byteBuf, int offset, int size, long presentationTimeUs,
            int flags);

    private native int releaseNative(long nativeHandle);

    private native void stopNative(long nativeHandle);

    private native int startNative(long nativeHandle);
}
