package com.zaltatro.fanxing.shortvideo.upload.callback;

/**
 * Hears how a background upload ends and how far it has come (progress in percent).
 */
public interface UploadEventListener {

    void onSuccess();

    void onFail(int errorCode);

    void onProgress(int progress);
}
