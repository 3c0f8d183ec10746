package com.zaltatro.shortvideoapp.module.player.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Player-wide events between feeds and players on the main thread. A listener registered sticky
 * also gets the last event posted before it registered.
 */
public class PlayerEventBus {

    private static final PlayerEventBus INSTANCE = new PlayerEventBus();

    private final List<PlayerEventListener> listeners = new ArrayList<PlayerEventListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int what = -1;
    private Bundle args;
    private boolean hasEvent;

    public static PlayerEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(PlayerEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerSticky(PlayerEventListener listener) {
        register(listener);
        boolean deliver;
        synchronized (this) {
            deliver = hasEvent;
        }
        if (deliver && listener != null) {
            listener.onPlayerEvent(this);
        }
    }

    public synchronized void unregister(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    public void post(int what, Bundle args) {
        synchronized (this) {
            this.what = what;
            this.args = args;
            this.hasEvent = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PlayerEventListener> copy;
                synchronized (PlayerEventBus.this) {
                    PlayerEventBus.this.what = what;
                    PlayerEventBus.this.args = args;
                    copy = new ArrayList<PlayerEventListener>(listeners);
                }
                for (PlayerEventListener listener : copy) {
                    listener.onPlayerEvent(PlayerEventBus.this);
                }
            }
        });
    }

    public synchronized int getWhat() {
        return what;
    }

    public synchronized Bundle getArgs() {
        return args;
    }
}
