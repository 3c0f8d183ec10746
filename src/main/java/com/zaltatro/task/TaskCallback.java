package com.zaltatro.task;

import java.util.Map;

/**
 * Timing of a finished TaskProject: the whole project's time and each task's time, in
 * milliseconds.
 */
public interface TaskCallback {
    void onGetProjectExecuteTime(long costTime);

    void onGetTaskExecuteRecord(Map<String, Long> record);
}
