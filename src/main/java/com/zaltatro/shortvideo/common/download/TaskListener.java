package com.zaltatro.shortvideo.common.download;

/**
 * Download callbacks; onFinish gets state, saved path and error code.
 */
public interface TaskListener<T> {
    void onStart();

    void onProgress(T target, int process);

    void onFinish(T target, int state, String pathForSuccess, int err);

    void onStop();

}
