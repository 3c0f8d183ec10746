/*
 * An immutable event that carries a single on or off state.
 */
package com.zaltatro.shortvideo.common.event;

/**
 * 事件状态切换类
 */
public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
