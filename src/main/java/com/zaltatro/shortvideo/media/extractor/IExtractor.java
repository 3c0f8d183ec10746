package com.zaltatro.shortvideo.media.extractor;

import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MediaExtractor calls the players use, so that the demuxer behind them can be swapped.
 */
public interface IExtractor {
    void setDataSource(String path) throws IOException;

    void release();

    void selectTrack(int index);

    MediaFormat getTrackFormat(int index);

    int getTrackCount();

    boolean advance();

    void seekTo(long presentationTimeUs, int mode);

    long getSampleTime();

    int readSampleData(ByteBuffer byteBuf, int offset);

    int getSampleTrackIndex();
}
