package com.zaltatro.shortvideo.common.util;

/**
 * Video file helpers.
 */
public class VideoUtils {

    /**
     * The video's duration in ms, or 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        return MediaDurationUtils.getDuration(path);
    }
}
