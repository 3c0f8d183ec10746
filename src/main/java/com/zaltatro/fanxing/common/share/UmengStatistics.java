/*
 * Adapts the StatisticsCallback interface to the MobclickAgent analytics library. The constructor
 * starts the agent with the given app key and channel in the normal scenario type. Each callback
 * then forwards its arguments unchanged to the matching agent call.
 */
package com.zaltatro.fanxing.common.share;

import android.content.Context;

import com.zaltatro.fanxing.core.common.events.StatisticsCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng statistics
 */
public class UmengStatistics implements StatisticsCallback {

    public UmengStatistics(Context context, String appKey, String channel) {

            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appKey, channel, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.startWithConfigure(config);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onPageStart(String s) {
        MobclickAgent.onPageStart(s);
    }

    @Override
    public void onPageEnd(String s) {
        MobclickAgent.onPageEnd(s);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEventWithLabel(Context context, String eventId, String label) {
        // The label goes to the three-argument onEvent overload, so it is reported under the same
        // event id that the unlabeled onEvent uses.
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }
}
