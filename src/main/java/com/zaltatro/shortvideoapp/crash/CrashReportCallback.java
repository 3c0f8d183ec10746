/*
 * Hooks into the crash reporting library's handling. On each crash it sets the matching
 * CrashConfig flag, queues the HTML crash page, and returns extra key-value data to attach to the
 * report. The instance is shared through getInstance, which keeps the Context passed on the first
 * call.
 */
package com.zaltatro.shortvideoapp.crash;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.NetworkUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * bugly回调
 */
public class CrashReportCallback extends CrashReport.CrashHandleCallback {

    private Context context;
    private static CrashReportCallback instance;
    private Map<String, String> extraData;

    public static CrashReportCallback getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashReportCallback.class) {
                if (instance == null) {
                    instance = new CrashReportCallback(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so instances can also be made without getInstance.
     */
    public CrashReportCallback(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent crash callbacks do not interleave flag writes or updates to
     * the shared extraData map.
     */
    @Override
    public synchronized Map<String, String> onCrashHandleStart(
            int crashType,
            String errorType,
            String errorMessage,
            String errorStack
    ) {
        if (Logger.enabled) {
            Logger.error("SvCrashHandleCallback",
                    "onCrashHandleStart: crashType=" + crashType + ",msg=" + errorStack + errorType + errorMessage);
        }
        // Type 2 sets the native flag; every other value, including any unlisted type, sets the
        // Java flag.
        if (2 == crashType) {
            CrashConfig.saveFlag(context, "sv_native_crash_key", true);
        } else {
            CrashConfig.saveFlag(context, "sv_java_crash_key", true);
        }

        CrashConfig.saveCrashReport(crashType, errorType, errorMessage, errorStack);
        return collectInfo();
    }

    //崩溃信息
    private Map<String, String> collectInfo() {
        // The map is created once and reused. Each crash overwrites its three keys with current
        // values and returns the same map. The id from UserSession is also stored through
        // CrashReport.putUserData.
        if (extraData == null) {
            extraData = new HashMap<>();
        }
        extraData.put("pid", String.valueOf(UserSession.getKugouId()));
        extraData.put("gitversion", AppGlobal.getChannelId());
        extraData.put("channel", String.valueOf(NetworkUtils.getNetworkType(context)));
        CrashReport.putUserData(context, "pid", String.valueOf(UserSession.getKugouId()));
        return extraData;
    }

}
