package com.zaltatro.shortvideo.common.event;

/**
 * General app event for page parts: a type and an optional payload.
 */
public class CommonEvent {

    public final int type;
    public final Object data;

    public CommonEvent(int type) {
        this(type, null);
    }

    public CommonEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
