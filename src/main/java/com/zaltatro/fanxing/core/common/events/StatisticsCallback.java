/*
 * Contract a statistics backend implements to receive the events, page starts and ends, activity
 * resume and pause, and error reports that StatisticsManager forwards.
 */
package com.zaltatro.fanxing.core.common.events;

import android.content.Context;

/**
 * 统计代理回调类
 */
public interface StatisticsCallback {

    void onEvent(Context context, String value);

    void onEventWithLabel(Context context, String eventId,String label);

    void onResume(Context context);

    void onPause(Context context);

    void onPageStart(String key);

    void onPageEnd(String key);

    void reportError(Context context, String error);
}
