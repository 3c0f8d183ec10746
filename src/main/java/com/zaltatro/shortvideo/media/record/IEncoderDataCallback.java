package com.zaltatro.shortvideo.media.record;

/**
 * Encoded video from a recorder encoder: size bytes at offset of data, the picture size, whether
 * it is a key frame, and its time (as given with the frame).
 */
public interface IEncoderDataCallback {
    void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean keyFrame, long pts);
}
