package com.zaltatro.shortvideoapp.module.cutmuisc.event;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

/**
 * Posted when the recording time limit is changed, so that the music cut range follows it.
 */
public class RecordLimitChangedEvent {

    public final SvRecordTimeLimit limit;

    public RecordLimitChangedEvent(SvRecordTimeLimit limit) {
        this.limit = limit;
    }
}
