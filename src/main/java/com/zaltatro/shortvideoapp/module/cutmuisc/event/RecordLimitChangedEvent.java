package com.zaltatro.shortvideoapp.module.cutmuisc.event;

/**
 * Posted when the longest recording time changes (ms), so that the music cut range follows it.
 */
public class RecordLimitChangedEvent {

    public final long limit;

    public RecordLimitChangedEvent(long limit) {
        this.limit = limit;
    }
}
