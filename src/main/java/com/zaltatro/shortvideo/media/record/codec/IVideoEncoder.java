package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.EGLContext;

/**
 * A recorder video encoder fed with GL textures: create (sharing the render context), start,
 * encode each frame, stop, release.
 */
public interface IVideoEncoder {
    /** Copies the stream headers (SPS, PPS) out; returns their packed lengths, or a negative value. */
    long getFormatInfo(byte[] outHeaderData, byte[] outTailData);

    void create(EGLContext shareContext);

    void start();

    void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte);

    void stop();

    boolean isReady();
}
