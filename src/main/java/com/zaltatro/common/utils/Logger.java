/*
 * Static logging helpers that pass messages to android.util.Log while loggingEnabled is set, plus
 * a debug flag copied once, at class load, from the core Logger.
 */
package com.zaltatro.common.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
    static private boolean debugFlag = com.zaltatro.fanxing.core.common.logger.Logger.debugFlag;
    private static boolean loggingEnabled = true;

    public static void logError(String aTag, String aText) {
        // A null text is logged as an empty string.
        if (loggingEnabled)
            Log.e(aTag, aText == null ? "" : aText);
    }

    public static void logDefault(final String aText) {
        if (loggingEnabled) {
            Log.i("KGMVLog", aText);
        }
    }

    public static void logInfo(String aTag, String aText) {
        if (loggingEnabled) {
            Log.i(aTag, aText);
        }
    }

    public static boolean isDebug() {
        return debugFlag;
    }

    /**
     * Initialised after debugFlag in declaration order, so it holds the same value.
     */
    public static boolean debug = debugFlag;
}
