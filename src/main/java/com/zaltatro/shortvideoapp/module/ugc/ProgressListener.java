package com.zaltatro.shortvideoapp.module.ugc;

/**
 * Play progress of a clip, from 0 to 1.
 */
public interface ProgressListener {

    void onProgressChanged(float progress);

    default void onProgress(float progress) {
        onProgressChanged(progress);
    }

    /** Progress in percent. */
    default void onProgress(int percent) {
        onProgressChanged(percent / 100f);
    }
}
