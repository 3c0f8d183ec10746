package com.zaltatro.fanxing.modul.setting.upload;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The report page's picture uploader: the feedback uploader with the report's callback names.
 */
public class PhotoUploader {

    public interface UploadCallback {
        void onUploadSuccess(int id, String name, String url, long fileSize);

        void onUploadFailed(int id, Integer errorCode, String errorMessage);
    }

    private final com.zaltatro.fanxing.modul.setting.helper.PhotoUploader uploader;

    public PhotoUploader(int id, Context context, final UploadCallback callback) {
        uploader = new com.zaltatro.fanxing.modul.setting.helper.PhotoUploader(id, context,
                new com.zaltatro.fanxing.modul.setting.helper.PhotoUploader.UploadCallback() {
                    @Override
                    public void onUploadSuccess(int uploadId, String key, String url, long size) {
                        if (callback != null) {
                            callback.onUploadSuccess(uploadId, key, url, size);
                        }
                    }

                    @Override
                    public void onUploadFail(int uploadId, Integer errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onUploadFailed(uploadId, errorCode, errorMessage);
                        }
                    }
                });
    }

    public void uploadBitmap(Bitmap bitmap) {
        uploader.uploadBitmap(bitmap);
    }

    public void uploadFile(String path) {
        uploader.uploadFile(path);
    }
}
