package com.zaltatro.common.utils;

/**
 * Debug log lines, under the same debug flag as Logger.
 */
public class DebugLog extends Logger {

    public static void log(String text) {
        if (isDebug()) {
            logDefault(text);
        }
    }
}
