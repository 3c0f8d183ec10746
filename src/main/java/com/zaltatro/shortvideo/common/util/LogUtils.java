package com.zaltatro.shortvideo.common.util;

/**
 * Short log entry used by task and upload code; writes through {@link Logger}.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static boolean isEnabled() {
        return Logger.DEBUG;
    }

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Logger.info(tag, msg);
    }
}
