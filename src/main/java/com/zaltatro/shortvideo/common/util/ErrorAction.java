package com.zaltatro.shortvideo.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Adds a saved video to the system media library so that the gallery shows it.
 */
public class ErrorAction {

    /**
     * Inserts the video file with its time taken and duration (ms). Returns its media URI, or
     * null when the file is missing or the insert fails.
     */
    @SuppressWarnings("deprecation")
    public static Uri insertVideo(Context context, String path, long timeMs, long durationMs) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMs);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMs / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, timeMs / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        try {
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.warn("ErrorAction", "insertVideo failed: " + e);
            return null;
        }
    }
}
