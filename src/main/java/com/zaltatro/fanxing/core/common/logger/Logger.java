package com.zaltatro.fanxing.core.common.logger;

import android.util.Log;

/**
 * 日志工具。所有输出经 android.util.Log，默认标签为 "fanxing"。
 * The switches are plain static fields so that a debug build or a test can turn logging on or off
 * in one place; all of them follow {@link #setDebug(boolean)}.
 */
public class Logger {

    public static final String DEFAULT_TAG = "fanxing";

    public static boolean DEBUG = true;
    public static boolean isDebug = true;
    public static boolean debugEnabled = true;
    public static boolean debugMode = true;
    public static boolean enabled = true;
    public static boolean LOG_ENABLED = true;
    public static boolean debug = true;
    public static boolean debugFlag = true;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
        isDebug = debug;
        debugEnabled = debug;
        debugMode = debug;
        enabled = debug;
        LOG_ENABLED = debug;
        Logger.debug = debug;
        debugFlag = debug;
    }

    private static String safe(String msg) {
        return msg == null ? "null" : msg;
    }

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    public static void d(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag(tag), safe(msg));
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag(tag), safe(msg));
        }
    }

    public static void verbose(String msg) {
        verbose(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag(tag), safe(msg));
        }
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag(tag), safe(msg));
        }
    }

    /** Errors are always written, whatever the debug switches say. */
    public static void error(String msg) {
        Log.e(DEFAULT_TAG, safe(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), safe(msg));
    }

    public static void error(String msg, Throwable tr) {
        Log.e(DEFAULT_TAG, safe(msg), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), safe(msg), tr);
    }

    public static void log(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg, Throwable tr) {
        if (enabled) {
            Log.d(DEFAULT_TAG, safe(msg), tr);
        }
    }

    public static void log(String tag, String format, Object... args) {
        if (enabled) {
            debug(tag, format(format, args));
        }
    }

    public static void logDebug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logError(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logMessage(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        if (enabled) {
            debug(tag, format(format, args));
        }
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
