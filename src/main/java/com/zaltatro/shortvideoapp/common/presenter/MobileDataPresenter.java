/*
 * Network facade that also turns EventBus events into int facade events and shows a mobile-data
 * toast on pause. The constructor inherited from NetworkPresenter registers this instance with the
 * bus, so the onEventMainThread handlers here receive events. Follow changes, share events of two
 * types and player signals each become one facade event, and trimMemory sends its own.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerSignalEvent;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;

/**
 * 网络连接状态
 *
 */
public class MobileDataPresenter extends NetworkPresenter {
	/**
	 * 是否已经显示过移动网络提示
	 */
    private boolean warned = false;

    public MobileDataPresenter(Activity activity) {
    	super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check runs on each pause until the toast has been shown once, since only a shown
        // toast sets warned.
        if (!warned) {
            warnIfMobileNetwork();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(FollowEvent event) {
        Bundle bundle = new Bundle();
        // Stored as true only when followState is 1; any other value becomes false.
        bundle.putBoolean("extra_key_boolean", event.followState == 1);
        dispatchEvent(6, bundle);
    }

    public void onEventMainThread(ShareTypeEvent event) {
        // Only share types 3 and 4 raise event 123; other types and null events are dropped.
        if (event != null && (event.shareType == 3 || event.shareType == 4)) {
            dispatchEvent(123, null);
        }
    }

    public void onEventMainThread(PlayerSignalEvent event) {
        if (event != null) {
            dispatchEvent(124, null);
        }
    }

    /**
     * 非WiFi且有网络时提示正在使用移动网络
     */
    private void warnIfMobileNetwork() {
    	int networkState = NetworkUtils.getNetworkType(activity);
        // Any type other than 0 and -1 shows the toast and sets warned, so later pauses skip the
        // network query.
        if(networkState != 0 && networkState != -1){
            warned = true;
            ToastUtils2.makeTextToast(activity, "当前正使用移动网络播放,请注意流量使用情况");
        }
    }

    public void trimMemory() {
        dispatchEvent(105, null);
    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        // consumeEvent returns false, so every event currently reaches super.dispatchEvent.
        if (!consumeEvent(eventType, args)) {
            super.dispatchEvent(eventType, args);
        }
    }

    private boolean consumeEvent(int eventType, Bundle args) {
        return false;
    }
}
