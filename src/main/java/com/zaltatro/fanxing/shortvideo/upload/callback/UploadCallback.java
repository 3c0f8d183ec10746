package com.zaltatro.fanxing.shortvideo.upload.callback;

import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.upload.view.UploadView;
import com.zaltatro.task.Task;

/**
 * The upload manager's side of an upload run: the task events of the task bus, the step events
 * of the upload tasks, and the performance report (apm) around them.
 */
public interface UploadCallback extends UploadView {

    boolean canHideProgress();

    void onUploadResult(Task task);

    void onUploadEvent(int event, int taskId, Bundle extras);

    void initApm();

    void startApm();

    <T> void onApmError(T errorCode, int step);

    void onApmSuccess(boolean isNetRetry);

    void onTaskStart(Task task);

    void onTaskFinish(Task task);

    void onRetry(int count);

    void reportBufferCount(int count);
}
