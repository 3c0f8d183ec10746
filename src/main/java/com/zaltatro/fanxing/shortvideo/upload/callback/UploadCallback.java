package com.zaltatro.fanxing.shortvideo.upload.callback;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.publish.upload.UploadListener;
import com.zaltatro.task.Task;

/**
 * Adds task results, numbered events with extras and a running-state query to UploadListener.
 */
public interface UploadCallback extends UploadListener {
    void onUploadResult(Task task);
    void onUploadEvent(int event, int taskId, Bundle extras);
    boolean isUploading();
}
