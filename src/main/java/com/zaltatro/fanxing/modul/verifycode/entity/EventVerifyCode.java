package com.zaltatro.fanxing.modul.verifycode.entity;

/**
 * Posted on the EventBus when the verify-code page ends: eventWhat 1 passed (eventObj is the
 * ThirdVerifyInfo), 3 closed by the user, 4 failed.
 */
public class EventVerifyCode {
    public static final int PASSED = 1;
    public static final int CLOSED = 3;
    public static final int FAILED = 4;

    public final int eventWhat;
    public final Object eventObj;

    public EventVerifyCode(int eventWhat, Object eventObj) {
        this.eventWhat = eventWhat;
        this.eventObj = eventObj;
    }
}
