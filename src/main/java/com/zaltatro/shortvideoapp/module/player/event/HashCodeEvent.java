/*
 * Carries a single hash code value as an event payload.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class HashCodeEvent {

    public int hashCode;

    public HashCodeEvent(int hashCode) {
        this.hashCode = hashCode;
    }
}
