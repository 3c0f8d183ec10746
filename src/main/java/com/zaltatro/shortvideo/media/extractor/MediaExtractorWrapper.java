/*
 * Forwards each IExtractor call to one Android MediaExtractor created in the constructor. When
 * that reference is null, calls do nothing or return fallback values: null format, 0 tracks, false
 * from advance, 0 time and size, and -1 track index. Exceptions thrown by MediaExtractor, such as
 * IOException from setDataSource, propagate unchanged.
 */
package com.zaltatro.shortvideo.media.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @ClassName: MediaExtractorWrapper
 * @Description: 封装 MediaExtractor 的功能
 */
public class MediaExtractorWrapper implements IExtractor{

	MediaExtractor mMediaExtractor = null;

	public MediaExtractorWrapper() {
		mMediaExtractor = new MediaExtractor();
	}

	@Override
	public void release() {
		if (mMediaExtractor != null) {
			mMediaExtractor.release();
		}
	}

	@Override
	public void selectTrack(int index) {
		if (mMediaExtractor != null) {
			mMediaExtractor.selectTrack(index);
		}
	}

	@Override
	public MediaFormat getTrackFormat(int index) {
		return mMediaExtractor != null ? mMediaExtractor.getTrackFormat(index) : null;
	}

	@Override
	public int getTrackCount() {
		return mMediaExtractor != null ? mMediaExtractor.getTrackCount() : 0;
	}

	@Override
	public boolean advance() {
		return mMediaExtractor != null ? mMediaExtractor.advance() : false;
	}

	@Override
	public void seekTo(long presentationTimeUs, int mode) {
		if (mMediaExtractor != null) {
			mMediaExtractor.seekTo(presentationTimeUs, mode);
		}
	}

	@Override
	public long getSampleTime() {
		// MediaExtractor itself returns -1 when no sample is available; 0 is returned only when no
		// extractor is held.
		return mMediaExtractor != null ? mMediaExtractor.getSampleTime() : 0;
	}

	@Override
	public int readSampleData(ByteBuffer byteBuf, int offset) {
		// MediaExtractor returns -1 once no more samples are available; 0 is returned only when no
		// extractor is held.
		return mMediaExtractor != null ? mMediaExtractor.readSampleData(byteBuf, offset) : 0;		
	}

	@Override
	public int getSampleTrackIndex() {
		return mMediaExtractor != null ? mMediaExtractor.getSampleTrackIndex() : -1;
	}

	@Override
	public void setDataSource(String path) throws IOException {
		if (mMediaExtractor != null) {
			mMediaExtractor.setDataSource(path);
		}
	}

}
