/*
 * Static logging front end that filters messages by level, can echo them to AppLogger in debug
 * mode, and forwards them to a native logger from the xlog library. init stores the supplied
 * LogConfig in the shared static config and runs initNative, which loads the library, clears old
 * log directories once, hands level, paths and app info to native code and schedules one delayed
 * report. Until that succeeds the initialized flag stays false, so log calls still filter and echo
 * but skip the native write, and setKugouId does nothing. Levels run from 0 for verbose to 5 for
 * fatal.
 */
package com.zaltatro.fanxing.allinone.base.log.agent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.log.util.LogAppInfo;
import com.zaltatro.fanxing.allinone.base.log.util.LogFileUtils;
import com.zaltatro.fanxing.allinone.base.log.util.LogFormatUtils;
import com.zaltatro.fanxing.allinone.base.log.util.LogPrefs;
import com.zaltatro.shortvideo.common.log.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

public class FALogAgent {
    /**
     * Set only by initNative; volatile so a successful native setup is seen by logging threads
     * that never entered the synchronized init.
     */
    private static volatile boolean initialized = false;
    /**
     * Starts as the default set in the static block below, whose context is null, so before init
     * the log methods filter against the default level 2 and initNative cannot succeed.
     */
    public static volatile LogConfig config;

    /**
     * A null config is rejected without touching state. A non-null config always replaces the
     * shared one, even after a successful setup; in that case initNative returns true at once, so
     * the new config changes the level filter and debug echo but not the native paths or level.
     */
    public static synchronized boolean init(LogConfig logConfig) {
        if (null != logConfig) {
            if (AppLogger.isDebug) {
                AppLogger.debug("FALogAgent", "preInit");
            }

            config = logConfig;
            return initNative();
        } else {
            if (AppLogger.isDebug) {
                AppLogger.debug("FALogAgent", "preInit error:config is null");
            }

            return false;
        }
    }

    /**
     * Returns true when native logging is ready. A null context, a log level above 5 or any
     * Throwable, including a failed library load, leads to the final branch and returns false.
     */
    private static boolean initNative() {
        if (initialized) {
            return true;
        }

        try {
            if (config.getContext() != null && config.getLogLevel() <= 5 && !initialized) {
                System.loadLibrary("xlog");
                String logCacheFileDirPath = config.getCacheDir();
                String logFileDirPath = config.getLogDir();
                // A stored marker below 3, or none at all (read as 0), empties both directories
                // once and then records 3, so later launches keep their files.
                int falogAppVersion = (Integer) LogPrefs.get(config.getContext(), "falogger_app_version", 0);
                if (falogAppVersion < 3) {
                    LogFileUtils.clearDir(logCacheFileDirPath, 0);
                    LogFileUtils.clearDir(logFileDirPath, 0);
                    LogPrefs.put(config.getContext(), "falogger_app_version", 3);
                }

                // Native init gets the log level, then the log directory, then the cache
                // directory, in that order.
                native_init(config.getLogLevel(), logFileDirPath, logCacheFileDirPath);
                if (config.isDebugMode()) {
                    native_debugMode(1);
                }

                // The app info object is passed to native code as a plain Object, so its fields
                // are the ones read from the config just below.
                LogAppInfo appInfoItem = new LogAppInfo();
                appInfoItem.userId = config.getUserId();
                appInfoItem.appVersion = config.getAppVersion();
                appInfoItem.cacheLevel = config.getCacheLevel();
                appInfoItem.channel = config.getChannel();
                appInfoItem.osVersion = String.valueOf(Build.VERSION.SDK_INT);
                appInfoItem.deviceId = config.getDeviceId();
                appInfoItem.extraInfo = config.getExtraInfo();
                native_setAppInfo(appInfoItem);
                native_reportLv(config.getReportLevel());
                long reportIntervalMs = config.getReportIntervalMs();
                // A non-positive interval disables auto reporting. The task fires once after 10 s
                // and cancels its timer. It re-reads FALogAgent.config when it runs, so a config
                // installed in the meantime supplies the interval.
                if (reportIntervalMs > 0L) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FALogAgent.native_reportAuto(FALogAgent.config.getReportIntervalMs());
                            if (AppLogger.isDebug) {
                                AppLogger.debug("FALogAgent", "report data");
                            }

                            timer.cancel();
                        }
                    }, 10000L);
                }

                if (AppLogger.isDebug) {
                    AppLogger.debug("FALogAgent", "init finish");
                }

                // Set only after every native step above has returned without throwing.
                initialized = true;
                return initialized;
            }
        } catch (Throwable e) {
            if (AppLogger.isDebug) {
                AppLogger.error("FALogAgent", "init:" + e.toString());
            }
        }

        // Reached when the guard above fails or a step throws; the early return above means this
        // never clears a flag that was already true.
        initialized = false;
        return initialized;
    }

    /**
     * The five wrappers map to levels 0 to 4; level 5 can be logged only by calling log directly.
     */
    public static void verbose(String logTag, String tag, String message) {
        log(0, logTag, tag, message);
    }

    public static void debug(String logTag, String tag, String message) {
        log(1, logTag, tag, message);
    }

    public static void info(String logTag, String tag, String message) {
        log(2, logTag, tag, message);
    }

    public static void warn(String logTag, String tag, String message) {
        log(3, logTag, tag, message);
    }

    public static void error(String logTag, String tag, String message) {
        // Appends a stack trace string whose depth comes from the current config, 5 by default, so
        // every error message carries the call path.
        log(4, logTag, tag, message + " " + LogFormatUtils.getStackTraceString(config.getStackDepth()));
    }

    /**
     * A message is dropped when its level is below the configured level, or when logTag or message
     * is empty; tag itself is not checked. With the default level 2, debug (1) is dropped and info
     * (2) passes. Any Throwable is caught, so logging never throws to the caller.
     */
    public static void log(int level, String logTag, String tag, String message) {
        try {
            if (level < config.getLogLevel() || TextUtils.isEmpty(logTag) || TextUtils.isEmpty(message)) {
                return;
            }

            String logStr = formatMessage(tag, message);
            // The debug echo uses the raw message, while the native logger gets the formatted
            // string with the tag prefix.
            printLocal(level, tag, message);
            logNative(level, logTag, logStr);
        } catch (Throwable e) {
            if (AppLogger.isDebug) {
                AppLogger.error("FALogAgent", "log:" + e.toString());
            }
        }

    }

    /**
     * Prints only when the config is in debug mode and AppLogger.isDebug is set; levels outside 0
     * to 5 print nothing.
     */
    private static void printLocal(int level, String tag, String logStr) {
        if (config.isDebugMode()) {
            switch(level) {
                case 0:
                    if (AppLogger.isDebug) {
                        AppLogger.verbose(tag, logStr);
                    }
                    break;
                case 1:
                    if (AppLogger.isDebug) {
                        AppLogger.debug(tag, logStr);
                    }
                    break;
                case 2:
                    if (AppLogger.isDebug) {
                        AppLogger.info(tag, logStr);
                    }
                    break;
                case 3:
                    if (AppLogger.isDebug) {
                        AppLogger.warn(tag, logStr);
                    }
                    break;
                case 4:
                    if (AppLogger.isDebug) {
                        AppLogger.error(tag, logStr);
                    }
                    break;
                case 5:
                    if (AppLogger.isDebug) {
                        AppLogger.fatal(tag, logStr);
                    }
            }
        }

    }

    /**
     * Before a successful initNative nothing reaches native code; levels outside 0 to 5 are
     * ignored as well.
     */
    private static void logNative(int level, String logTag, String logStr) {
        if (initialized) {
            switch(level) {
                case 0:
                    native_logV(logTag, logStr);
                    break;
                case 1:
                    native_logD(logTag, logStr);
                    break;
                case 2:
                    native_logI(logTag, logStr);
                    break;
                case 3:
                    native_logW(logTag, logStr);
                    break;
                case 4:
                    native_logE(logTag, logStr);
                    break;
                case 5:
                    native_logF(logTag, logStr);
            }
        }

    }

    /**
     * Flattens the message to one line and swaps double quotes for single ones; for tag "A" and
     * message x newline "y", the result is A x-'y'.
     */
    private static String formatMessage(String tag, String message) {
        return tag + " " + message.replaceAll("\n", "-").replaceAll("\"", "'");
    }

    /**
     * Ignored before native init and for negative ids, so a call made too early has no effect.
     */
    public static void setKugouId(long kugouId) {
        if (initialized && kugouId >= 0L) {
            native_setKugouId(kugouId);
        }

    }

    private static native void native_init(int p0, String p1, String p2);

    private static native void native_setAppInfo(Object p0);

    private static native void native_logV(String p0, String p1);

    private static native void native_logD(String p0, String p1);

    private static native void native_logI(String p0, String p1);

    private static native void native_logW(String p0, String p1);

    private static native void native_logE(String p0, String p1);

    private static native void native_logF(String p0, String p1);

    private static native void native_setKugouId(long p0);

    private static native void native_setRoomId(long p0);

    private static native void native_reportAuto(long p0);

    private static native void native_debugMode(int p0);

    private static native void native_reportLv(int p0);

    static {
        // Fallback config with a null context; it keeps initNative from proceeding until a real
        // config is supplied through init.
        config = new LogConfig() {
            @Override
            public Context getContext() {
                return null;
            }
        };
    }

    /**
     * Subclasses must supply a context; every other getter has a default that can be overridden.
     */
    public abstract static class LogConfig {
        public abstract Context getContext();

        public String getCacheDir() {
            Context context = this.getContext();
            // Appends the fx_log subdirectory to the cache path reported by LogFileUtils.
            return LogFileUtils.getCacheDirPath(context) + "/fx_log";
        }

        public String getLogDir() {
            return LogFileUtils.getFileDirPath(this.getContext(), "/fx_log");
        }

        /**
         * Level 2 passes info, warn, error and fatal; any value above 5 stops initNative from
         * loading the native logger.
         */
        public int getLogLevel() {
            return 2;
        }

        public int getReportLevel() {
            return 2;
        }

        public int getCacheLevel() {
            return 2;
        }

        public int getStackDepth() {
            return 5;
        }

        /**
         * 300000 ms is five minutes; the one-shot timer in initNative reads this again when it
         * fires.
         */
        public long getReportIntervalMs() {
            return 300000L;
        }

        public String getUserId() {
            return "0";
        }

        public String getAppVersion() {
            return "0";
        }

        public String getChannel() {
            return "0";
        }

        public String getDeviceId() {
            return "0";
        }

        public String getExtraInfo() {
            return "0";
        }

        public boolean isDebugMode() {
            return false;
        }
    }
}
