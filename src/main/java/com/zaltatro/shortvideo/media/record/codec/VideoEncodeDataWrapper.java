package com.zaltatro.shortvideo.media.record.codec;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

import java.nio.ByteBuffer;

/**
 * Output of one native x264 encode call: the encoded bytes (dataLen of them) and their pts.
 */
@CalledByNative
public class VideoEncodeDataWrapper {
    public ByteBuffer encodedData;
    public int dataLen;
    public long pts;

    /** Room for one encoded I420 picture of width x height. */
    public VideoEncodeDataWrapper(int width, int height) {
        encodedData = ByteBuffer.allocate(Math.max(1, width * height * 3 / 2));
    }

    public void clear() {
        if (encodedData != null) {
            encodedData.clear();
        }
        dataLen = 0;
        pts = 0;
    }
}
