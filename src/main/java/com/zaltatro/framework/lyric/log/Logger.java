package com.zaltatro.framework.lyric.log;

// Logging is disabled: every method is a no-op.
public class Logger {

    public static void error(String info) {
    }

    public static void debug(String info) {
    }

    public static void debugObject(Object list) {
    }

    public static void debugFlag(boolean flag) {
    }

    public static void errorFlag(boolean flag) {
    }

    /**
     * Nothing is buffered, so flushing has no effect.
     */
    public static void flush() {
    }
}
