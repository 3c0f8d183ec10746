package com.zaltatro.shortvideo.media.record.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Output of a recorder audio encoder.
 */
public interface IHardAudioEncodeListener {
    void onFormatChanged(MediaFormat format);

    void onEncodedFrame(ByteBuffer data, MediaCodec.BufferInfo info);
}
