package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.mediacodec.MediaCodecWrapper;

import java.io.IOException;

/**
 * Makes the codecs of the edit player's decoders.
 */
public class DecoderFactory {
    /** Decoding on the MediaCodec decoder of the platform. */
    public static final int CODEC_TYPE_MEDIACODEC = 0;

    public static ICodec createDecoderByType(String mimeType, int codecTypeStrategy) throws IOException {
        if (mimeType == null) {
            throw new IOException("no mime type");
        }
        return new MediaCodecWrapper(mimeType);
    }
}
