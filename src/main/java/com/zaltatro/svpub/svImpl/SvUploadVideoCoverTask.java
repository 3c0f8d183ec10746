/*
 * Uploads the session's first cover image and stores the returned link with setFirstCoverUrl;
 * SvUploadListCoverTask reuses that link when both covers share a path. Each attempt checks that
 * the file exists, hashes it, requests auth and starts an image upload. It reports progress 20
 * after hashing, 40 after auth and 100 once a link is present. run retries failed attempts up to
 * MAX_RETRY_COUNT + 1 times, skips the work after an earlier success and returns the real outcome.
 * stop() cancels the current upload by uploadId.
 */
package com.zaltatro.svpub.svImpl;

import android.os.Bundle;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.model.BaseUpload;

public class SvUploadVideoCoverTask extends SvUploadTask {

    public static final String NAME = SvUploadVideoCoverTask.class.getName();

    public SvUploadVideoCoverTask(SessionProvider<RecordSession> provider) {
        super(NAME, provider);
    }

    @Override
    public boolean run() {
        // Starts as true, so an already successful task reports 100 without uploading.
        boolean success = true;
        if (!isSuccess())
        {
            int retryCount = 0;
            while(retryCount <= MAX_RETRY_COUNT){
                success = uploadVideoCover();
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

    private boolean uploadVideoCover() {
        RecordSession session = mSession;
        if (!FileIoUtils.exists(session.getFirstCover())) {
            // A missing first cover fails the attempt without setting error info or publishing a
            // bundle.
            return false;
        }

        String coverMd5 = getMd5FileName(session.getFirstCover(), "jpg");

        if (coverMd5 == null)
        {
            setErrorInfo(1000000, 0);
            // Listeners receive 880002 in the bundle, while the task's own error info holds
            // 1000000.
            Bundle bundle = getBundle();
            bundle.putInt("errorCode",880002);
            updateStatus(0, bundle);
            return false;
        }

        updateStatus(20, null);
        TaskResult<String> authTaskResult = auth(coverMd5, 2);
        if (!authTaskResult.isSuccess())
        {
            setErrorInfo(3000000, authTaskResult.getErrorCode());
            if(Logger.DEBUG) Logger.debug("uploadVideoCover auth failed");
            return false;
        }
        updateStatus(40, null);

        String auth = authTaskResult.getValue();

        // Stored in the field so stop() can cancel this upload by id.
        uploadId = System.currentTimeMillis();

        BaseUpload coverUpload = uploadImgFile(auth, session.getFirstCover(), coverMd5, "jpg", uploadId, new UploadCallback() {
            @Override
            public void onUploadFailed(BaseUpload upload, boolean isNetworkError, String errorCode, int errorNum) {
                setErrorInfo(6000000, errorNum);

                // An upload failure also publishes errorNum in a bundle with progress 0 before it
                // is logged.
                Bundle bundle = getBundle();
                bundle.putInt("errorCode",errorNum);
                updateStatus(0, bundle);
                logWhenError("上传封面",errorNum, errorCode);
            }

            @Override
            public void onUploadSuccess(BaseUpload upload) {
                updateStatus(100, null);
            }
        });

        if (coverUpload.link == null) {
            // A missing link reports progress 0; no error info is set at this point.
            updateStatus(0, null);
            return false;
        }
        updateStatus(100, null);
        // Progress 100 is reported before the link is stored on the session.
        session.setFirstCoverUrl(coverUpload.link);
        return true;
    }

    @Override
    public int getTaskId() {
        return 14;
    }
}
