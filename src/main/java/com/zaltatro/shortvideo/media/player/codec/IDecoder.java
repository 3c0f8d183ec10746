package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

import java.io.IOException;

/**
 * A decoder of one source of the edit player.
 */
public interface IDecoder {
    /** Moves to the frame at (or just after) seekTargetTimeUs and returns it. */
    FrameInfo seekTo(long seekTargetTimeUs) throws IOException;

    void release();
}
