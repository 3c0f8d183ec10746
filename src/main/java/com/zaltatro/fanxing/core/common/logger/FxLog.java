package com.zaltatro.fanxing.core.common.logger;

/**
 * 简短日志入口，输出交给 {@link Logger}。
 */
public class FxLog {

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        Logger.logFormat(tag, format, args);
    }
}
