/*
 * Static front for statistics: each call forwards to the single StatisticsCallback set through
 * setCallback, and does nothing while none is set. Calls made before setCallback are dropped, not
 * queued, so the delegate has to be installed before the first screen resumes. Setting it again
 * replaces the previous one.
 */
package com.zaltatro.fanxing.core.common.events;

import android.content.Context;

/**
 * 统计管理
 */
public class StatisticsManager {

    /**
     * Shared by all callers; null until setCallback runs, and setCallback(null) turns reporting
     * off again.
     */
    private static StatisticsCallback delegate = null;

    public static void onResume(Context context) {
        if (delegate != null) {
            delegate.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (delegate != null) {
            delegate.onPause(context);
        }
    }

    public static void onPageStart(String key) {
        if (delegate != null) {
            delegate.onPageStart(key);
        }
    }

    public static void onPageEnd(String key) {
        if (delegate != null) {
            delegate.onPageEnd(key);
        }
    }

    /**
     * 设置统计代理
     * @param delegate 统计代理实现
     */
    public static void setCallback(StatisticsCallback delegate) {
        StatisticsManager.delegate = delegate;
    }

    public static void onEvent(Context context, String value) {
        if (delegate != null) {
            delegate.onEvent(context, value);
        }
    }

    public static void onEventWithLabel(Context context, String eventId,String label) {
        if (delegate != null) {
            delegate.onEventWithLabel(context, eventId,label);
        }
    }

    public static void reportError(Context context, String error) {
        if (delegate != null) {
            delegate.reportError(context, error);
        }
    }
}
