package com.zaltatro.shortvideo.media.record.codec;

/**
 * A recorder audio encoder: PCM frames in, encoded frames out through the listener.
 */
public interface IAudioEncoder {
    void init();

    void setEncodeListener(IHardAudioEncodeListener listener);

    void encodeAudioFrame(byte[] data, long timestampUs);

    void release();
}
