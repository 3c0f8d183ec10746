package com.zaltatro.svplayer.api;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Player capabilities of this device.
 */
public class SVPlayerUtils {

    private static Boolean sHevcSupported;

    /** Whether the device has an H.265 (HEVC) decoder. The answer is looked up once. */
    public static synchronized boolean isHevcSupported() {
        if (sHevcSupported == null) {
            boolean found = false;
            try {
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                for (MediaCodecInfo info : list.getCodecInfos()) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        if ("video/hevc".equalsIgnoreCase(type)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            } catch (Throwable t) {
                found = false;
            }
            sHevcSupported = found;
        }
        return sHevcSupported;
    }
}
