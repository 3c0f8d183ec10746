package com.zaltatro.fanxing.modul.mainframe.event;

/**
 * Tells every module of the main frame that something happened; the code says what (-1: the
 * logged-in user changed).
 */
public class MainFrameEvent {
    public final int code;

    public MainFrameEvent(int code) {
        this.code = code;
    }
}
