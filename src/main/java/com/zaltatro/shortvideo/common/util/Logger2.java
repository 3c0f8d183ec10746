package com.zaltatro.shortvideo.common.util;

/**
 * Second entry to the app log, with single-message forms and switch queries; it writes through
 * {@link Logger} and shares its debug flag.
 */
public class Logger2 {

    private static final String TAG = "ShortVideo2";

    public static boolean isLogEnabled() {
        return Logger.DEBUG;
    }

    public static boolean isEnabled() {
        return Logger.DEBUG;
    }

    public static boolean isDebug() {
        return Logger.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return Logger.DEBUG;
    }

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void debug(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String msg) {
        Logger.info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void verbose(String msg) {
        Logger.verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    public static void warn(String msg) {
        Logger.warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
