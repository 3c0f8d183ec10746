package com.zaltatro.shortvideo.media.player;

import android.media.MediaExtractor;

import java.io.IOException;

/**
 * A source the edit player reads: its kind (video 0, picture 1, template 2) and the extractors of
 * its video and audio (null for a picture).
 */
public interface IMediaSource {
    int getMediaType();

    MediaExtractor getVideoExtractor() throws IOException;

    MediaExtractor getAudioExtractor() throws IOException;
}
