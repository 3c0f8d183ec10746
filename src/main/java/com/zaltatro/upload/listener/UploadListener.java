package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

/**
 * Events of one upload, in this order: onStart, onProgress (any number), onSuccess or onError,
 * then always onFinish. They arrive on the thread that runs the upload.
 */
public interface UploadListener {
    void onStart(BaseUpload upload);

    /**
     * @param percent 0..100
     * @param speed   kilobytes per second
     */
    void onProgress(BaseUpload upload, float percent, float speed);

    void onSuccess(BaseUpload upload);

    void onError(BaseUpload upload, boolean isNetError, String errorMsg, int errorCode);

    void onFinish(BaseUpload upload);
}
