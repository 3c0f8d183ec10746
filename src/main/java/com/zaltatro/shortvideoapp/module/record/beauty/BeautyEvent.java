package com.zaltatro.shortvideoapp.module.record.beauty;

/**
 * Posted when the beauty settings changed elsewhere (for example restored from the session), so
 * that an open beauty panel shows them again.
 */
public class BeautyEvent {

    /** Which part changed: 0 face, 1 body. */
    public final int type;

    public BeautyEvent(int type) {
        this.type = type;
    }
}
