package com.zaltatro.fanxing.core.common.logger;

/**
 * 播放器等模块使用的日志入口，输出交给 {@link Logger}。
 */
public class FxLogger {

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Logger.logFormat(tag, format, args);
    }
}
