/*
 * Adapts the muxer interface to a native FFmpeg muxer. The constructor opens the muxer for an
 * output path. addTrack stores the track index the native side returns for each sample type, and
 * writeSampleData sends each buffer to the index stored for its type. The lifecycle calls pass
 * straight through, so callers must add tracks before start and write only between start and stop.
 */
package com.zaltatro.shortvideo.media.record.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FfmpegMuxerWrapper implements ISVMediaMuxer {

    private NativeFfmpegMuxer mNativeFfmpegMuxer;
    /**
     * Stays 0 until addTrack stores the index that the native muxer assigned to audio.
     */
    int mAudioTrackIndex;
    int mVideoTrackIndex;
    MediaFormat mAudioFormat;
    MediaFormat mVideoFormat;

    public FfmpegMuxerWrapper(String  output) {
        mNativeFfmpegMuxer = new NativeFfmpegMuxer(output);
    }

    @Override
    public void setFormat(SampleType sampleType, MediaFormat format) {
        switch (sampleType) {
            case AUDIO:
                mAudioFormat = format;
                break;
            case VIDEO:
                mVideoFormat = format;
                break;
            default:
                break;
        }
    }

    @Override
    public void addTrack(SampleType sampleType, MediaFormat mediaFormat) {
        switch (sampleType) {
            case AUDIO:
                // Adding the same sample type again overwrites the stored index, so later samples
                // go to the newer track.
                mAudioTrackIndex = mNativeFfmpegMuxer.addTrack(mediaFormat);
                break;
            case VIDEO:
                mVideoTrackIndex = mNativeFfmpegMuxer.addTrack(mediaFormat);
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        mNativeFfmpegMuxer.start();
    }

    @Override
    public void stop() {
        mNativeFfmpegMuxer.stop();
    }

    @Override
    public void release() {
        mNativeFfmpegMuxer.release();
    }

    @Override
    public void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Sample types other than AUDIO and VIDEO are dropped without any error.
        switch (sampleType) {
            case AUDIO:
                mNativeFfmpegMuxer.writeSampleData(mAudioTrackIndex, byteBuf, bufferInfo);
                break;
            case VIDEO:
                mNativeFfmpegMuxer.writeSampleData(mVideoTrackIndex, byteBuf, bufferInfo);
                break;
            default:
                break;
        }
    }
}
