package com.zaltatro.shortvideo.media.codec;

import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

/**
 * A video decoder fed from an FfmpegExtractor: decoded frames come out through indexed
 * FrameInfo slots (dequeueVideoFrame, getVideoFrame, releaseOutputBuffer).
 */
public interface IDecoder {
    /**
     * Prepares the decoder for the stream; a hardware decoder renders to surface. False when no
     * decoder could be made for it (it was then released), and start must not follow.
     */
    boolean init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface);

    /** Starts decoding on a background thread. */
    void start();

    void stop();

    void flush();

    void release();

    /** Index of the next decoded frame, or -1 when none is ready. */
    int dequeueVideoFrame();

    FrameInfo getVideoFrame(int index);

    /** Gives the frame's slot back (and renders it to the surface when render is true). */
    void releaseOutputBuffer(FrameInfo frameInfo, boolean render);
}
