package com.zaltatro.fanxing.core.modul.photo.event;

public class PhotoMessage {
    /**
     * Message codes are 0x101 to 0x103 (257 to 259 decimal).
     */
    public static final int WHAT_ONE = 0x101;
    public static final int WHAT_TWO = 0x102;
    public static final int WHAT_THREE = 0x103;

    public int what;
    public Object args;

    /**
     * args defaults to null.
     */
    public PhotoMessage(int what) {
        this(what,null);
    }

    public PhotoMessage(int what,Object args) {
        this.what = what;
        this.args = args;
    }
}
