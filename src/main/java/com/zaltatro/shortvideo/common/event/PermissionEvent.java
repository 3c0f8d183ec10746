package com.zaltatro.shortvideo.common.event;

/**
 * Posted when a permission request finished: whether the permissions were granted.
 */
public class PermissionEvent {

    public final boolean granted;

    public PermissionEvent(boolean granted) {
        this.granted = granted;
    }
}
