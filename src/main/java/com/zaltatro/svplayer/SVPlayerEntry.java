/*
 * Loads the native libraries and queries HEVC support once at class initialisation, and stores the
 * application context from the first usable init call.
 */
package com.zaltatro.svplayer;

import android.content.Context;

import com.zaltatro.svplayer.api.SVPlayerUtils;

public class SVPlayerEntry {

    private static final String TAG = VideoCacheEntry.class.getSimpleName();

    public static Context sAppContext;

    static {
        JniUtils.loadLibrarys();
        SVPlayerUtils.isHevcSupported();
    }

    public static void init(Context context) {
        // Once a context is stored, later calls do nothing.
        if (sAppContext == null && context != null && context.getApplicationContext() != null) {
            sAppContext = context.getApplicationContext();
            VideoCacheEntry.init(sAppContext);
        }
    }
}
