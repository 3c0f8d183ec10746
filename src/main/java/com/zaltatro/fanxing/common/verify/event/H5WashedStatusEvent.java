package com.zaltatro.fanxing.common.verify.event;

/**
 * Posted by the browser when the risk-control verify page closes. It extends the event of
 * com.zaltatro.fanxing.common.event.verify so that subscribers of either name receive it.
 */
public class H5WashedStatusEvent extends com.zaltatro.fanxing.common.event.verify.H5WashedStatusEvent {

    public H5WashedStatusEvent(boolean verified, String verifyData, String from) {
        super(verified, verifyData, from);
    }
}
