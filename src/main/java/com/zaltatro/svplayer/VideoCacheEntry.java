package com.zaltatro.svplayer;

import android.content.Context;

import java.io.File;

/**
 * Start of the video cache: keeps the application context and the folder cached videos go to.
 */
public class VideoCacheEntry {

    public static Context sAppContext;

    private static File sCacheDir;

    /** Stores the application context once; later calls are ignored. */
    public static synchronized void init(Context context) {
        if (sAppContext == null && context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The folder for cached videos, under the app's cache folder; null before init. */
    public static synchronized File getCacheDir() {
        if (sCacheDir == null && sAppContext != null) {
            File base = sAppContext.getExternalCacheDir();
            if (base == null) {
                base = sAppContext.getCacheDir();
            }
            sCacheDir = new File(base, "svvideocache");
        }
        if (sCacheDir != null && !sCacheDir.exists()) {
            sCacheDir.mkdirs();
        }
        return sCacheDir;
    }
}
