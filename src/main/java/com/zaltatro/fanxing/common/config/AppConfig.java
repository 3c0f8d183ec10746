package com.zaltatro.fanxing.common.config;

import android.os.Build;

/**
 * How this build of the app is laid out. The pages read these flags; they may be changed at start.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /** This is the stand-alone short-video app, not a module inside a host app. */
    public static boolean isStandalone = true;

    /** Pages draw under a translucent status bar (possible from Android 4.4). */
    public static boolean isImmersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /** Full-screen players show the comment input bar at their bottom. */
    public static boolean fullscreenCommentEnabled = true;
}
