package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

import java.util.List;

/**
 * The recording lengths the user can choose from and the one chosen.
 */
public interface RecordLimitController {

    List<SvRecordTimeLimit> getTimeLimits();

    void setTimeLimit(SvRecordTimeLimit timeLimit);

    int getTimeLimitIndex();

    void setTimeLimitIndex(int index);

    default int getCurrentIndex() {
        return getTimeLimitIndex();
    }

    default void setCurrentIndex(int index) {
        setTimeLimitIndex(index);
    }
}
