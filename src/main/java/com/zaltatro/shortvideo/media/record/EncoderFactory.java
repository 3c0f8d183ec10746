/*
 * Chooses between a hardware and a software video encoder wrapper for a stream format, passes both
 * the same data callback and listener, and returns either one behind the IVideoEncoder interface.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.record.codec.HardVideoEncoderWrapper;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.SoftVideoEncoderWrapper;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

public class EncoderFactory {

    public static IVideoEncoder createVideoEncoder(VideoStreamFormat format,
                                                   IEncoderDataCallback dataCallback, boolean isHardEncoder,
                                                   IEncoderListener listener) {
        // The flag alone decides; no capability check is made here.
        if (isHardEncoder) {
            return new HardVideoEncoderWrapper(format, dataCallback, listener);
        } else {
            return new SoftVideoEncoderWrapper(format, dataCallback, listener);
        }
    }
}
