package com.zaltatro.shortvideo.common.util;

/**
 * Debug switch read by crash handling: on while the app log's debug flag is on.
 */
public class DebugFlags {

    public static boolean isDebug() {
        return Logger.DEBUG;
    }
}
