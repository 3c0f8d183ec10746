/*
 * Chooses the video decoder: MediacodecVideoDecoder when hardware is requested, otherwise the
 * FFmpeg-backed SoftVideoDecoder.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.mediacodec.MediacodecVideoDecoder;

public class DecoderFactory {

    public static IDecoder createVideoDecoder(boolean userHardware) {
        return (userHardware ? new MediacodecVideoDecoder() : new SoftVideoDecoder());
    }
}
