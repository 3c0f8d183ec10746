package com.zaltatro.shortvideo.media.detect.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.Locale;

/**
 * Formatted logging of the detection code.
 */
public class LogUtils {

    public static void i(String tag, String format, Object... args) {
        SVLog.i(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        SVLog.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
