package com.zaltatro.svplayer.log;

import android.util.Log;

/**
 * The player's log. Lines go to the IPlayerLog the app sets, or to android.util.Log until one is
 * set. The six-argument forms add a method name, two numbers and a url to the line.
 */
public class PlayerLog {

    private static volatile IPlayerLog sPlayerLog;

    public static void setPlayerLog(IPlayerLog playerLog) {
        sPlayerLog = playerLog;
    }

    public static void e(String tag, String msg) {
        IPlayerLog log = sPlayerLog;
        if (log != null) {
            log.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        IPlayerLog log = sPlayerLog;
        if (log != null) {
            log.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        IPlayerLog log = sPlayerLog;
        if (log != null) {
            log.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        IPlayerLog log = sPlayerLog;
        if (log != null) {
            log.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        IPlayerLog log = sPlayerLog;
        if (log != null) {
            log.v(tag, msg);
        } else {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String method, String msg, long arg1, long arg2, String url) {
        i(tag, format(method, msg, arg1, arg2, url));
    }

    public static void e(String tag, String method, String msg, long arg1, long arg2, String url) {
        e(tag, format(method, msg, arg1, arg2, url));
    }

    private static String format(String method, String msg, long arg1, long arg2, String url) {
        return method + ": " + msg + " [" + arg1 + "," + arg2 + "] url=" + url;
    }
}
