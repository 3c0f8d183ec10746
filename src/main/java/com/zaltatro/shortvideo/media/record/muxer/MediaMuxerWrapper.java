/*
 * Wraps Android's MediaMuxer so it writes an MPEG-4 file, mapping the audio and video sample types
 * to the track indices that MediaMuxer assigns. MediaMuxer enforces its own call order: tracks are
 * added before start, samples are written after start and before stop, and release frees it
 * afterwards. This class adds no checks of its own, so an out-of-order call surfaces as
 * MediaMuxer's IllegalStateException.
 */
package com.zaltatro.shortvideo.media.record.muxer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaMuxer is available from API 18, the level this annotation names.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaMuxerWrapper implements ISVMediaMuxer {
	public final String TAG = MediaMuxerWrapper.class.getSimpleName();
	MediaMuxer mMediaMuxer;
	int mAudioTrackIndex;
	int mVideoTrackIndex;

	MediaFormat mAudioFormat;
	MediaFormat mVideoFormat;

	/**
	 * If MediaMuxer creation throws IOException, the error is logged and rethrown as an unchecked
	 * exception, so no wrapper with a null mMediaMuxer is returned.
	 */
	public MediaMuxerWrapper(String output) {
		try {
			mMediaMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			SVLog.e(TAG, "new MediaMuxer error:" + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("new MediaMuxer error:" + e.getMessage(), e);
		}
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
				// The returned index has to be kept, because writeSampleData below reaches the
				// track only through it.
				mAudioTrackIndex = mMediaMuxer.addTrack(mediaFormat);
				break;
			case VIDEO:
				mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);
				break;
			default:
				break;
		}
	}

	@Override
	public void start() {
		mMediaMuxer.start();
	}

	@Override
	public void stop() {
		mMediaMuxer.stop();
	}

	@Override
	public void release() {
		mMediaMuxer.release();
	}

	@Override
	public void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
		// Unknown sample types are ignored; the offset, size, timestamp and flags in bufferInfo
		// are passed to MediaMuxer unchanged.
		switch (sampleType) {
			case AUDIO:
				mMediaMuxer.writeSampleData(mAudioTrackIndex, byteBuf, bufferInfo);
				break;
			case VIDEO:
				mMediaMuxer.writeSampleData(mVideoTrackIndex, byteBuf, bufferInfo);
				break;
			default:
				break;
		}
	}
}
