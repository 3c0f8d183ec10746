/*
 * Uploads the session's list cover image and stores its link with setVideoCoverUrl. If the list
 * cover path equals the first cover path and that file exists, nothing is uploaded. Instead, the
 * first cover's URL, which SvUploadVideoCoverTask stores with setFirstCoverUrl, is copied.
 * Otherwise, an attempt hashes the file, requests auth, starts an image upload with a timestamp id
 * and reads the link. run retries failed attempts and, unlike the webp task, returns the real
 * outcome; the task is disabled in multi-show mode.
 */
package com.zaltatro.svpub.svImpl;

import android.text.TextUtils;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.model.BaseUpload;

/**
 * Uploading the list cover
 */
public class SvUploadListCoverTask extends SvUploadTask {

    public static final String NAME = SvUploadListCoverTask.class.getName();

    public SvUploadListCoverTask(SessionProvider<RecordSession> provider) {
        super(NAME, provider);
    }

    @Override
    public boolean run() {
        // Starts as true, so a task that already succeeded reports 100 and returns true without
        // uploading.
        boolean success = true;
        if (!isSuccess())
        {
            int retryCount = 0;
            // Up to MAX_RETRY_COUNT + 1 attempts; the last attempt's result decides both the
            // progress and the return value.
            while(retryCount <= MAX_RETRY_COUNT){
                success = uploadListCover(mSession);
                if (success) {
                    break;
                }
                retryCount++;
            }
        }

        updateStatus(success ? 100 : 0, null);
        return success;
    }

    @Override
    public void stop() {
        super.stop();
        if(uploadId != 0){
            UploadManager.getInstance().cancelUpload(uploadId);
        }
    }

    boolean uploadListCover(RecordSession session) {
        // the list cover is the same file as the already uploaded first cover
        if (TextUtils.equals(session.getVideoCover(), session.getFirstCover()) && FileIoUtils.exists(session.getVideoCover())) {
            session.setVideoCoverUrl(session.getFirstCoverUrl());
            return true;
        }

        String listCoverMd5 = getMd5FileName(session.getVideoCover(), "jpg");
        if (listCoverMd5 == null)
        {
            // Set when the list cover is missing or could not be hashed; the attempt ends without
            // requesting auth.
            setErrorInfo(1000000, 0);
            return false;
        }

        TaskResult<String> authTaskResult = auth(listCoverMd5, 2);
        if (!authTaskResult.isSuccess())
        {
            setErrorInfo(3000000, authTaskResult.getErrorCode());
            if(Logger.DEBUG) Logger.debug("uploadVideoCover listcover auth failed");
            return false;
        }

        String auth = authTaskResult.getValue();

        // Kept in the field so stop() can cancel this upload.
        uploadId = System.currentTimeMillis();
        BaseUpload listcoverUpload = uploadImgFile(auth, session.getVideoCover(), listCoverMd5, "jpg", uploadId, new UploadCallback() {
            @Override
            public void onUploadFailed(BaseUpload upload, boolean isNetworkError, String errorCode, int errorNum) {
                setErrorInfo(6000000, errorNum);

                logWhenError("上传封面",errorNum, errorCode);
            }

            @Override
            public void onUploadSuccess(BaseUpload upload) {
                updateStatus(100, null);
            }
        });

        // A missing link fails the attempt with error 6000000 and detail 0.
        if (listcoverUpload.link == null) {
            setErrorInfo(6000000, 0);
            return false;
        }
        session.setVideoCoverUrl(listcoverUpload.link);
        return true;
    }

    @Override
    public boolean isEnabled() {
        return !mSession.isMultiShowMode();
    }

    @Override
    public int getTaskId() {
        return 16;
    }
}
