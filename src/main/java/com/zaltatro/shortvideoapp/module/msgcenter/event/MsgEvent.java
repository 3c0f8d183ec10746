package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * A message of the given type arrived or was read; the home page refreshes its state.
 */
public class MsgEvent {
    public int type;

    public MsgEvent() {
    }

    public MsgEvent(int type) {
        this.type = type;
    }
}
