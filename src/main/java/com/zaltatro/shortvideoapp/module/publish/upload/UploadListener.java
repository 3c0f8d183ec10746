/*
 * Callback contract for an upload: start, progress, cancel, per-task success or failure, and a
 * generic typed result.
 */
package com.zaltatro.shortvideoapp.module.publish.upload;

import com.zaltatro.task.Task;

public interface UploadListener {

    void onStart();

    void onProgress(int progress);

    void onCancel();

    void onSuccess(Task task);

    void onFail(Task task);

    <T> void onResult(T t, int n);
}
