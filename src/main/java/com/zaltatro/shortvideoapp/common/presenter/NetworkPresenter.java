/*
 * Facade that tracks connectivity and turns its changes into facade events. It registers with the
 * default EventBus when built and unregisters in onDestroy2. A connectivity broadcast receiver is
 * registered in onResume and unregistered in onPause, so changes are seen only while resumed.
 * MessageEvents from the bus are forwarded as event 7 and then passed to the onStateChanged hook.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * 用于处理网络状态变化
 *
 */
public class NetworkPresenter extends BaseFacade{

    /**
     * 网络状态变化广播接收器
     */
    private BroadcastReceiver networkReceiver;

    /**
     * 系统当前的网络连接状态
     */
    private boolean networkConnected;

    /**
     * 网络状态变化广播接收器是否已注册
     */
    private boolean receiverRegistered;

    public NetworkPresenter(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);
        // Seeds the last known state so the first broadcast dispatches only if connectivity
        // actually differs from construction time.
        networkConnected = NetworkUtils.isNetworkConnected(activity.getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Without this call the default bus keeps a reference to this facade and keeps delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageEvent event) {
        if (event != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_int", event.what);
            dispatchEvent(7, bundle);
            // Runs after presenters have seen event 7; subclasses override it to react to the same
            // value.
            onStateChanged(event.what);
        }
    }

    public void onStateChanged(int state){

    }

    /**
     * 反注册网络状态变化广播接收器
     */
    private void unregisterNetworkReceiver() {
        // The receiverRegistered flag keeps a second onPause from calling unregisterReceiver
        // again, which Android rejects with IllegalArgumentException.
        if (networkReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 注册网络状态变化广播接收器
     */
    private void registerNetworkReceiver() {
        // The receiver is built once and reused across every resume and pause cycle.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean curNetworkState = NetworkUtils.isNetworkConnected(activity.getApplicationContext());
                    // Example: last state true and a broadcast reporting true does nothing; a
                    // report of false stores false and dispatches event 1 carrying false.
                    if (networkConnected == curNetworkState) {
                        return;
                    } else {
                        networkConnected = curNetworkState;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_boolean",networkConnected);
                    dispatchEvent(1, bundle);
                }
            };
        }
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public boolean isFinishing() {
        // A missing activity counts as finishing.
        return activity == null || activity.isFinishing();
    }
}
