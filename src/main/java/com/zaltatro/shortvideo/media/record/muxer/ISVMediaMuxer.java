package com.zaltatro.shortvideo.media.record.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Writes the recorder's encoded audio and video into one file.
 */
public interface ISVMediaMuxer {
    void setFormat(SampleType sampleType, MediaFormat format);

    void addTrack(SampleType sampleType, MediaFormat mediaFormat);

    void start();

    void stop();

    void release();

    void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);
}
