package com.zaltatro.shortvideo.common.util;

/**
 * Log entry of the short-video modules; its flags follow {@link Logger}'s at class load.
 */
public class SvLogger {

    private static final String TAG = "SvLogger";

    public static boolean DEBUG = Logger.DEBUG;
    public static boolean isDebug = Logger.DEBUG;

    public static void debug(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
