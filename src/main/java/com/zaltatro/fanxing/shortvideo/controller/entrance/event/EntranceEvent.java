package com.zaltatro.fanxing.shortvideo.controller.entrance.event;

/**
 * The beauty-body entrance state has been loaded (see EntranceController).
 */
public class EntranceEvent {
    public final boolean enabled;

    public EntranceEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
