package com.zaltatro.shortvideo.media.record;

/**
 * Errors of a recorder encoder (codes of the encoder wrappers).
 */
public interface IEncoderListener {
    void onError(int errorCode);
}
