package com.zaltatro.fanxing.shortvideo.upload.view;

import android.os.Bundle;

/**
 * What the upload tasks report to while they run: numbered step events with their progress
 * and extras, the publish count, and errors with the step they happened in.
 */
public interface UploadView {

    void onUploadEvent(int step, int progress, Bundle extras);

    /**
     * False once the upload was stopped, so the tasks give up.
     */
    boolean isUploading();

    /**
     * The first publish of the session (nothing was buffered before).
     */
    void onFirstPublish();

    /**
     * A later publish of the session, with how many times it was published before.
     */
    void onUploadResult(int pubCount);

    <T> void reportError(T errorCode, int step);
}
