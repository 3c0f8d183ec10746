package com.zaltatro.shortvideo.common.imageloader.uil.util;

import android.util.Log;

/**
 * Log output of the image loader.
 */
public final class ImageLoaderLog {

    private static final String TAG = "ImageLoader";
    private static volatile boolean debug = false;

    private ImageLoaderLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
