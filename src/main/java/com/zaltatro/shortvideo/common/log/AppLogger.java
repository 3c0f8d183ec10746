package com.zaltatro.shortvideo.common.log;

import android.util.Log;

import com.zaltatro.shortvideo.common.util.Logger;

/**
 * Log output of the log agent, by level; debug and verbose only while debugging.
 */
public final class AppLogger {

    public static boolean isDebug = Logger.DEBUG;

    private AppLogger() {
    }

    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    /**
     * A failure that should never happen; logged at the highest level.
     */
    public static void fatal(String tag, String msg) {
        Log.wtf(tag == null ? Logger.DEFAULT_TAG : tag, msg == null ? "null" : msg);
    }
}
