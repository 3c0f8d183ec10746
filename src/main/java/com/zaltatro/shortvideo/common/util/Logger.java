package com.zaltatro.shortvideo.common.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * App-wide log helper. Debug, verbose and trace output is written only while the debug flag is
 * on; info, warnings and errors are always written. The public flags are read by callers that
 * build costly log text only when it will be shown.
 */
public class Logger {

    public static final String DEFAULT_TAG = "ShortVideo";

    /** Debug output switch; the other flags mirror it. */
    public static boolean DEBUG = false;
    public static boolean isDebug = DEBUG;
    public static boolean debug = DEBUG;
    public static boolean enabled = DEBUG;
    public static boolean logEnabled = DEBUG;
    public static boolean debugEnabled = DEBUG;
    public static boolean LOG_ENABLED = DEBUG;
    public static boolean ENABLED = DEBUG;
    public static boolean VERBOSE = DEBUG;
    public static boolean TRACE = DEBUG;
    /** Forces one-time tips to show again on every visit; only for debugging. */
    public static boolean alwaysShow = false;

    /**
     * Turns debug output on or off, for every flag at once.
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
        isDebug = debug;
        Logger.debug = debug;
        enabled = debug;
        logEnabled = debug;
        debugEnabled = debug;
        LOG_ENABLED = debug;
        ENABLED = debug;
        VERBOSE = debug;
        TRACE = debug;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    private static String safe(String msg) {
        return msg == null ? "null" : msg;
    }

    private static String safeTag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    // ---- debug ----
    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(safeTag(tag), safe(msg));
        }
    }

    public static void d(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void trace(String msg) {
        trace(DEFAULT_TAG, msg);
    }

    public static void trace(String tag, String msg) {
        if (TRACE) {
            Log.v(safeTag(tag), safe(msg));
        }
    }

    public static void verbose(String msg) {
        verbose(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) {
            Log.v(safeTag(tag), safe(msg));
        }
    }

    // ---- info ----
    public static void log(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Info log with a String.format pattern; a bad pattern logs the pattern itself.
     */
    public static void log(String tag, String format, Object... args) {
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (Exception e) {
            msg = format;
        }
        info(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        info(tag, msg);
    }

    public static void logMessage(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(safeTag(tag), safe(msg));
    }

    public static void i(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Logs an object's content: arrays, collections, maps and JSON are written out in full.
     */
    public static void logObject(String tag, Object obj) {
        info(tag, describe(obj));
    }

    private static String describe(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof Object[]) {
            return Arrays.deepToString((Object[]) obj);
        }
        if (obj instanceof int[]) {
            return Arrays.toString((int[]) obj);
        }
        if (obj instanceof long[]) {
            return Arrays.toString((long[]) obj);
        }
        if (obj instanceof JSONObject || obj instanceof JSONArray
                || obj instanceof Collection || obj instanceof Map) {
            return String.valueOf(obj);
        }
        return obj.toString();
    }

    // ---- warn ----
    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(safeTag(tag), safe(msg));
    }

    // ---- error ----
    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(safeTag(tag), safe(msg));
    }

    public static void error(String msg, Throwable tr) {
        Log.e(DEFAULT_TAG, safe(msg), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(safeTag(tag), safe(msg), tr);
    }

    public static void logError(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
