/*
 * Tracks one active session as a start timestamp in a static field, where zero means no session.
 * start and startIfIdle set it, and scheduleTimeout queues message 1001 on a main-looper handler
 * for 30 seconds later. When that message is dispatched while the app process is not in the
 * foreground and a session is running, stop clears the timestamp and drops every pending message.
 * isFirstActive and setFirstActive keep a separate boolean preference that reads as true until it
 * is set.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;

import java.util.List;

/**
 * DESC: 启动会话管理器
 */
public class ActiveSessionManager {
    private static final Object lock = String.valueOf(1);
    private static long lastActiveTime;

    public static void start() {
        synchronized (lock) {
            lastActiveTime = ScreenUtils.currentTime();
        }
    }

    /**
     * Returns true when nothing was stored, through the default true, or when the stored value is
     * null.
     */
    public static boolean isFirstActive(Context context) {
        Object value = SpUtils.get(context, "key.first.active", true);
        return value == null || (boolean) value;
    }

    public static void setFirstActive(boolean firstActive) {
        SpUtils.put(AppGlobal.getApplication(), "key.first.active", firstActive);
    }

    public static void stop(Context context) {
        long startTime = 0;
        synchronized (lock) {
            // Cancels a pending timeout so it cannot end a later session.
            if (mainHandler.hasMessages(1001)) {
                mainHandler.removeMessages(1001);
            }
            startTime = lastActiveTime;

            long time = 0;
            time = ScreenUtils.currentTime() - startTime;

            // Zero is the no-session mark that scheduleTimeout, startIfIdle and the handler test.
            lastActiveTime = 0;

        }
        // Removes every pending message and callback on this handler, not only the timeout.
        mainHandler.removeCallbacksAndMessages(null);

    }

    public static void scheduleTimeout() {
        if (lastActiveTime != 0) {
            mainHandler.sendEmptyMessageDelayed(1001, 30000);
        }
    }

    /**
     * Example: start at time T and queue the timeout; startIfIdle called ten seconds later removes
     * the timeout and keeps T as the start.
     */
    public static void startIfIdle() {
        synchronized (lock) {
            if (mainHandler.hasMessages(1001)) {
                mainHandler.removeMessages(1001);
            }
            if (lastActiveTime == 0) {
                lastActiveTime = ScreenUtils.currentTime();
            }
        }

    }


    /**
     * 当前程序是否不在前台：找到本进程且其 importance 不是 IMPORTANCE_FOREGROUND 时返回 true
     */
    public static boolean isAppInForeground(Context mContext) {
        boolean result = false;
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
        if (process != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : process) {
                if (processInfo.processName.equals(mContext.getPackageName())) {
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Runs the timeout check on the main thread, whichever thread queued it.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper()) {


        @Override
        public void dispatchMessage(Message msg) {
            // With no application set the message is dropped before super, so no callback runs.
            if (AppGlobal.getApplication() == null) {
                return;
            }
            if (msg.what == 1001) {
                // If the app is in the foreground when the timeout fires, the session continues
                // and no new timeout is queued.
                if (isAppInForeground(AppGlobal.getApplication())) {
                    if (lastActiveTime != 0) {
                        stop(AppGlobal.getApplication());
                    }
                }
            }

            super.dispatchMessage(msg);
        }
    };

}
