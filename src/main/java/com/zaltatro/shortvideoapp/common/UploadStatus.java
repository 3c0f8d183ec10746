/*
 * Reports whether either upload manager is busy: true if VideoUploadManager is uploading or
 * SMUploadManager is publishing.
 */
package com.zaltatro.shortvideoapp.common;

import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.svmontage.upload.SMUploadManager;

public class UploadStatus {
    public static boolean isUploading() {
        return VideoUploadManager.getInstance().isUploading() ||
                SMUploadManager.getInstance().isPublishing();
    }
}
