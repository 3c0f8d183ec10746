/*
 * Supplies a new Android MediaExtractor on each call, with constants naming two extractor kinds.
 */
package com.zaltatro.shortvideo.media.extractor;

import android.media.MediaExtractor;

public class ExtractorFactory {
	public static final int MEDIA_EXTRACTOR = 1;
	public static final int FFMPEG_EXTRACTOR = 2;
	
	public static MediaExtractor createExtractor(int type) {
		return new MediaExtractor();
	}
}
