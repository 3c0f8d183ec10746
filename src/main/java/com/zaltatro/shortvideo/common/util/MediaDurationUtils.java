package com.zaltatro.shortvideo.common.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Duration of a media file.
 */
public class MediaDurationUtils {

    /**
     * The duration in ms, or 0 when the file cannot be read.
     */
    public static long getDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return StringUtils.parseLongOr(value, 0);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
