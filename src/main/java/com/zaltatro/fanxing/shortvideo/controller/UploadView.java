package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;

/**
 * The upload progress view that VideoUploadManager drives: it is shown when attached, gets the
 * step, the total progress and the upload extras on every event, and is removed when detached.
 */
public interface UploadView {

    void updateStatus(int step, int progress, Bundle data);

    /**
     * True while the view is shown and takes updates.
     */
    boolean isUploading();

    void show();

    void dismiss();
}
