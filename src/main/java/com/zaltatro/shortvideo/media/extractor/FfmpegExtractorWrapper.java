/*
 * Adapts FfmpegExtractor to IExtractor. Only setDataSource and release reach the native extractor;
 * the track, seek and sample methods do nothing or return fixed values.
 */
package com.zaltatro.shortvideo.media.extractor;

import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FfmpegExtractorWrapper implements IExtractor{

	FfmpegExtractor mFfmpegExtractor = null;

	public FfmpegExtractorWrapper() {
		mFfmpegExtractor = new FfmpegExtractor();
	}
	
	@Override
	public void release() {
		if (mFfmpegExtractor != null) {
			mFfmpegExtractor.release();
		}
	}

	@Override
	public void selectTrack(int index) {
	}

	@Override
	public MediaFormat getTrackFormat(int index) {
		return null;
	}

	@Override
	public int getTrackCount() {
		return 0;
	}

	@Override
	public boolean advance() {
		return false;
	}

	@Override
	public void seekTo(long presentationTimeUs, int mode) {
	}

	@Override
	public long getSampleTime() {
		return 0;
	}

	@Override
	public int readSampleData(ByteBuffer byteBuf, int offset) {
		return 0;
	}

	@Override
	public int getSampleTrackIndex() {
		return 0;
	}

	@Override
	public void setDataSource(String path) throws IOException {
		if (mFfmpegExtractor != null) {
			// A failed open is reported as an IOException.
			if (!mFfmpegExtractor.setDataSource(path)) {
				throw new IOException("Failed to open data source: " + path);
			}
		}
	}



}
