/*
 * Carries an event code (photo deleted, photo uploaded or comment count) with an optional untyped
 * argument whose meaning depends on the code.
 */
package com.zaltatro.fanxing.core.modul.photo.event;

public class PhotoMessage {
    public static final int WHAT_PHOTO_DELETED = 0x101;
    public static final int WHAT_PHOTO_UPLOADED = 0x102;
    public static final int WHAT_COMMENT_COUNT = 0x103;

    public int what;
    public Object args;

    public PhotoMessage(int what) {
        this(what,null);
    }

    public PhotoMessage(int what,Object args) {
        this.what = what;
        this.args = args;
    }
}
