/*
 * Event carrying one int state, with STATE_SHOWN defined as 1 and STATE_HIDDEN as 2.
 */
package com.zaltatro.shortvideoapp.common.event;

public class StateEvent {

    public static final int STATE_SHOWN = 1;
    public static final int STATE_HIDDEN = 2;

    public int state;

    public StateEvent(int state) {
        this.state = state;
    }
}
