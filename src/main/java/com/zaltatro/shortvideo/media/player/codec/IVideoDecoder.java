package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

/**
 * Video (or picture) decoder of the edit player: frames are decoded ahead (queueSampleToCodec,
 * dequeueDecodedFrame) and then rendered to the player's GL output or dismissed.
 */
public interface IVideoDecoder extends IDecoder {
    void reinitCodec(MediaExtractor extractor, int trackIndex);

    FrameInfo dequeueDecodedFrame();

    boolean queueSampleToCodec(boolean pipeAllSampleInCodec);

    void renderFrame(FrameInfo frameInfo);

    void renderFrame();

    void dismissFrame();

    void dismissFrame(FrameInfo frameInfo);

    void releaseFrame(FrameInfo frameInfo);

    boolean isOutputEos();

    int getWidth();

    int getHeight();

    int getRotateAngle();

    long getCurrentDecodingPTS();
}
