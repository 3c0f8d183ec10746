package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Posted on EventBus when the user leaves the app through logout; the live activity finishes and
 * the process exits on it.
 */
public class LogoutEvent {
    public final long kugouId;

    public LogoutEvent() {
        this(0);
    }

    public LogoutEvent(long kugouId) {
        this.kugouId = kugouId;
    }
}
