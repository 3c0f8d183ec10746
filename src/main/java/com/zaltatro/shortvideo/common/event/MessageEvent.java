/*
 * A command event with a what code and an optional payload. AbsFragment acts on show, hide and
 * release, and ignores refresh and recycle.
 */
package com.zaltatro.shortvideo.common.event;

public class MessageEvent {
    public static final int WHAT_SHOW = 0x101;
    public static final int WHAT_HIDE = 0x102;
    public static final int WHAT_REFRESH = 0x103;
    public static final int WHAT_RELEASE = 0x104;
    public static final int WHAT_RECYCLE = 0x105;


    public Object payload;
    public int what;

    public MessageEvent(int what, Object payload) {
        this.what = what;
        this.payload = payload;
    }
}
