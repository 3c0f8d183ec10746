package com.zaltatro.fanxing.modul.mainframe.entity;

/**
 * Posted on the EventBus when the splash ad page has closed.
 */
public class SplashFinishEvent {
    public final long finishTime;

    public SplashFinishEvent() {
        this.finishTime = System.currentTimeMillis();
    }
}
