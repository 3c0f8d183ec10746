/*
 * Keeps per-kind crash flags in app-private SharedPreferences and writes an HTML crash page to a
 * feedback folder. CrashReportCallback sets a flag and calls saveCrashReport while a crash is
 * being handled. On a later start, reportAppStart reports the launch to APM, reports and clears
 * each set flag, then reports one overall crash event if either flag was set. The flags thus carry
 * a crash across the process restart.
 */
package com.zaltatro.shortvideoapp.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.TaskExecutor;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 崩溃标记与崩溃报告
 */
public class CrashConfig {

    /**
     * Both pages sit in a ".feedback" folder under ServiceConfig.svDir. saveCrashReport deletes
     * both before writing, so a Java crash also removes an earlier native page.
     */
    public static final String crashPagePath = ServiceConfig.svDir + ".feedback/crash.html";
    public static final String sigabrtPagePath = ServiceConfig.svDir + ".feedback/sigabrt.html";

    /**
     * The preferences file name is "crash_pfs_" followed by the package name, and MODE_PRIVATE
     * keeps it readable only by this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        String app = context.getPackageName();
        return context.getSharedPreferences("crash_pfs_" + app, Context.MODE_PRIVATE);
    }

    public static void saveFlag(Context context, String crashKey, boolean isCrashed) {
        // With a null context nothing is written, and no error is raised.
        if (context != null) {
            SharedPreferences pfs = getPrefs(context);
            SharedPreferences.Editor edt = pfs.edit();
            try {
                edt.putBoolean(crashKey, isCrashed).apply();
            } finally {
                edt.commit();
            }
        }
    }

    /**
     * Returns def when context is null or the key has never been written.
     */
    public static boolean readFlag(Context context, String crashKey, boolean def) {
        if (context != null) {
            SharedPreferences pfs = getPrefs(context);
            return pfs.getBoolean(crashKey, def);
        }
        return def;
    }

    public static void reportAppStart(Context context) {
        ApmDataEnum.APM_SV_APP_START_RATE.startRate(true);
        ApmDataEnum.APM_SV_APP_START_RATE.addParams("sf", "1");
        ApmDataEnum.APM_SV_APP_START_RATE.end();
        if (Logger.enabled) {
            Logger.debug("SvCrashConfig", "sendCrashApm: app started");
        }
        // Both flags are read before either is cleared, so the combined event below still sees
        // them.
        boolean jCrashed = readFlag(context, "sv_java_crash_key", false);
        boolean nativeCrashed = readFlag(context, "sv_native_crash_key", false);
        if (jCrashed) {
            if (Logger.enabled) {
                Logger.debug("SvCrashConfig", "sendCrashApm: app jCrashed");
            }
            ApmDataEnum.APM_SV_APP_JCRASH_RATE.startRate(false);
            ApmDataEnum.APM_SV_APP_JCRASH_RATE.addParams("sf", "1");
            ApmDataEnum.APM_SV_APP_JCRASH_RATE.end();
            // Clearing the flag right after reporting means each crash is counted once, on the
            // first start that sees it.
            saveFlag(context, "sv_java_crash_key", false);
        }
        if (nativeCrashed) {
            if (Logger.enabled) {
                Logger.debug("SvCrashConfig", "sendCrashApm: app nativeCrashed");
            }
            ApmDataEnum.APM_SV_APP_CCRASH_RATE.startRate(false);
            ApmDataEnum.APM_SV_APP_CCRASH_RATE.addParams("sf", "1");
            ApmDataEnum.APM_SV_APP_CCRASH_RATE.end();
            saveFlag(context, "sv_native_crash_key", false);
        }
        // Only one combined event is sent, even when both the Java and native flags were set.
        if (jCrashed || nativeCrashed) {
            if (Logger.enabled) {
                Logger.debug("SvCrashConfig", "sendCrashApm: app crashed");
            }
            ApmDataEnum.APM_SV_APP_CRASH_RATE.startRate(false);
            ApmDataEnum.APM_SV_APP_CRASH_RATE.addParams("sf", "1");
            ApmDataEnum.APM_SV_APP_CRASH_RATE.end();
        }
    }

    /**
     * Work runs on TaskExecutor instead of the caller's thread. Any Throwable is caught and
     * dropped, so writing the page cannot throw back into crash handling.
     */
    public static void saveCrashReport(
            final int crashType,
            final String errorType,
            final String errorMessage,
            final String errorStack
    ) {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileIoUtils.delete(sigabrtPagePath);
                    FileIoUtils.delete(crashPagePath);
                    // Type 2 is handled as native here and in CrashReportCallback. Only then is
                    // reg_record.txt in the native dump folder consulted.
                    if (2 == crashType) {
                        NativeCrashHandler crashHandler = NativeCrashHandler.getInstance();
                        String dumpFilePath = crashHandler.getDumpFilePath();
                        if (Logger.enabled) {
                            Logger.debug("SvCrashConfig", "native crash dir: " + dumpFilePath);
                        }
                        File f = new File(dumpFilePath, "reg_record.txt");
                        if (f.exists()) {
                            BufferedReader br = new BufferedReader(new FileReader(f));
                            // Only the first line is used, as a path to copy to sigabrtPagePath. A
                            // missing file or an empty first line skips the copy.
                            String tp = br.readLine();
                            br.close();
                            if (Logger.enabled) {
                                Logger.debug("SvCrashConfig", "crash path: " + tp);
                            }
                            if (!TextUtils.isEmpty(tp)) {
                                tp = tp.replace("\n", "");
                                FileIoUtils.copyFile(tp, sigabrtPagePath);
                            }
                        }
                    }
                    // This page is written for every crash type, after the native step. Each field
                    // appears as a bold label, with <br> between lines.
                    String cacheInfo = "<b>pid:</b>" + UserSession.getKugouId()
                            + "<br><b>channel:</b>" + AppGlobal.getChannelId()
                            + "<br><b>density:</b>" + AppGlobal.getScreenDensity()
                            + "<br><b>errorType:</b>" + errorType
                            + "<br><b>errorMessage:</b>" + errorMessage
                            + "<br><b>errorStack:</b><br>" + errorStack + "<br>";
                    FileIoUtils.writeFile(crashPagePath, cacheInfo);
                } catch (Throwable throwable) {
                    // ignored
                }
            }
        });
    }

}
