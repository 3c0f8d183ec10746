/*
 * Tracks one upload as a cache item: public fields hold its identity, target, file and progress,
 * while the private status changes only through the transition methods below, each assigning one
 * status value.
 */
package com.zaltatro.upload.model;

import com.zaltatro.shortvideo.common.cache.model.CacheItem;

public class BaseUpload implements CacheItem {
    /**准备上传*/
    public static final int STATUS_PENDING = 0x01;
    /** running 正在上传*/
    public static final int STATUS_RUNNING = 0x02;
    /** paused 暂停*/
    public static final int STATUS_PAUSED = 0x04;
    /** success 上传成功*/
    public static final int STATUS_SUCCESS = 0x08;
    /** failed 上传失败*/
    public static final int STATUS_FAILED = 0x10;
    /** 删除*/
    public static final int STATUS_DELETE = 0x20;
    /** 检查云端是否已经保存成功*/
    public static final int STATUS_CHECK = 0x40;

    public long uploadId;

    public String auth;

    public String link;
    public String host;

    public long currentSize;

    public long size;

    public String fileName;
    public String path;
    public String extendName;

    /** 是否分片上传*/
    public boolean isChunkUpload = false;

    /**是否并发上传*/
    public boolean isConcurrent = true;

    /**是否手动取消*/
    public boolean isCancelUpload = false;

    public boolean isNetRetry = false;

    public int step;

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void successUpload() {
        uploadStatus = STATUS_SUCCESS;
        currentSize = size;
    }

    /**
     * Like success, failure sets progress to the full size, so a failed upload reads as complete
     * in bytes.
     */
    public void failedUpload() {
        uploadStatus = STATUS_FAILED;
        currentSize = size;
    }

    public void pauseUpload() {
        uploadStatus = STATUS_PAUSED;
    }

    public void pendingUpload() {
        uploadStatus = STATUS_PENDING;
    }

    public void runUpload() {
        uploadStatus = STATUS_RUNNING;
    }

    /**
     * Resumes at a byte offset, widening the int into the long currentSize.
     */
    public void offsetUpload(int offset) {
        uploadStatus = STATUS_RUNNING;
        currentSize = offset;
    }

    /**
     * Status 0 matches no status constant; uploadId survives unless asked.
     */
    public void resetUpload(boolean isResetUploadId) {
        if (isResetUploadId) {
            uploadId = 0;
        }
        currentSize = 0;
        uploadStatus = 0;
    }

    public boolean isFailed() {
        return uploadStatus == STATUS_FAILED;
    }
    public void deleteUpload() {
        uploadStatus = STATUS_DELETE;
    }
    public void checkUpload() {
        uploadStatus = STATUS_CHECK;
    }

    private int uploadStatus;
}
