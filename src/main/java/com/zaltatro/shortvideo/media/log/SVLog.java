package com.zaltatro.shortvideo.media.log;

import android.util.Log;

/**
 * Log front of the media engine. Writes to the sink set with {@link #setLog(ILog)}, or to
 * android.util.Log while none is set.
 */
public class SVLog {

    private static volatile ILog sLog;

    public static void setLog(ILog log) {
        sLog = log;
    }

    public static ILog getLog() {
        return sLog;
    }

    private static String safe(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void e(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.e(tag, safe(msg));
        } else {
            Log.e(tag, safe(msg));
        }
    }

    public static void d(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.d(tag, safe(msg));
        } else {
            Log.d(tag, safe(msg));
        }
    }

    public static void i(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.i(tag, safe(msg));
        } else {
            Log.i(tag, safe(msg));
        }
    }

    public static void w(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.w(tag, safe(msg));
        } else {
            Log.w(tag, safe(msg));
        }
    }

    public static void v(String tag, String msg) {
        ILog log = sLog;
        if (log != null) {
            log.v(tag, safe(msg));
        } else {
            Log.v(tag, safe(msg));
        }
    }
}
