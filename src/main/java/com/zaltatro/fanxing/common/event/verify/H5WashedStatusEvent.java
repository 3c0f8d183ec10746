package com.zaltatro.fanxing.common.event.verify;

/**
 * The outcome of the risk-control verify page: whether the user passed (washed), the token the
 * page handed back, and which flow opened the page. The event posted is
 * com.zaltatro.fanxing.common.verify.event.H5WashedStatusEvent, a subclass, so subscribers of
 * either class receive it.
 */
public class H5WashedStatusEvent {
    public final boolean washed;
    public final boolean success;
    public final String token;
    public final String from;

    public H5WashedStatusEvent(boolean verified, String verifyData, String from) {
        this.washed = verified;
        this.success = verified;
        this.token = verifyData;
        this.from = from;
    }

    @Override
    public String toString() {
        return "H5WashedStatusEvent{washed=" + washed + ", token=" + token + ", from=" + from + "}";
    }
}
