package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

/**
 * An UploadListener whose methods do nothing, for callers that need only some events.
 */
public class SimpleUploadListener implements UploadListener {
    @Override
    public void onStart(BaseUpload upload) {
    }

    @Override
    public void onProgress(BaseUpload upload, float percent, float speed) {
    }

    @Override
    public void onSuccess(BaseUpload upload) {
    }

    @Override
    public void onError(BaseUpload upload, boolean isNetError, String errorMsg, int errorCode) {
    }

    @Override
    public void onFinish(BaseUpload upload) {
    }
}
