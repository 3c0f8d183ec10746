/*
 * Uploads the session's webp cover as an image and stores the returned link with setVideoWebpUrl.
 * run attempts the upload only when the task has not already succeeded and either the cover layer
 * file exists or the cover start time is positive. Each attempt hashes the file, requests auth and
 * starts the upload with a timestamp id, which stop() uses to cancel. The outcome shows only as
 * progress 100 or 0 and in the error info, because run returns true on every path. The task is
 * disabled in multi-show mode.
 */
package com.zaltatro.svpub.svImpl;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.model.BaseUpload;

/**
 * Uploading the gif/webp
 *
 */
public class SvUploadGifWebpCoverTask extends SvUploadTask {

    public static final String NAME = SvUploadGifWebpCoverTask.class.getName();

    public SvUploadGifWebpCoverTask(SessionProvider<RecordSession> provider) {
        super(NAME, provider);
    }

    @Override
    public boolean run() {
        // only upload when a cover layer or a cover start time is set; the task never fails the chain
        if (!isSuccess()
                && (FileUtils2.exists(mSession.mCoverLayerPath) || mSession.mCoverStartTime > 0)) {
            boolean success = false;
            int retryCount = 0;
            // At most MAX_RETRY_COUNT + 1 attempts: with a retry count of 1, attempts run at 0 and
            // at 1, so two in all.
            while (retryCount <= MAX_RETRY_COUNT){
                success = uploadGifWebpCover(mSession);
                if (success) {
                    break;
                }
                retryCount++;
            }
            updateStatus(success ? 100 : 0, null);
            return true;
        }

        // When the upload is skipped, progress is 100 if an earlier run succeeded and 0 otherwise.
        updateStatus(isSuccess() ? 100 : 0, null);
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // Zero means no upload has been started yet; otherwise this is the id of the latest
        // attempt.
        if(uploadId != 0){
            UploadManager.getInstance().cancelUpload(uploadId);
        }
    }

    boolean uploadGifWebpCover(RecordSession session) {
        String webpMd5 = getMd5FileName(session.getVideoWebpCover(), "webp");
        if (webpMd5 == null)
        {
            // Set when the webp cover file is missing or could not be hashed, so the attempt ends
            // before auth.
            setErrorInfo(1000000, 0);
            return false;
        }

        // The image uploads in these tasks pass file type 2; the video upload passes 1.
        TaskResult<String> authTaskResult = auth(webpMd5, 2);
        if (!authTaskResult.isSuccess())
        {
            setErrorInfo(3000000, authTaskResult.getErrorCode());
            return false;
        }

        String auth = authTaskResult.getValue();

        // The current time in milliseconds becomes the upload id and is kept in the field so
        // stop() can cancel this upload.
        uploadId = System.currentTimeMillis();
        BaseUpload webpUpload = uploadImgFile(auth, session.getVideoWebpCover(), webpMd5, "webp", uploadId, new UploadCallback() {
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

        // A null link right after uploadImgFile returns counts as a failure, and the loop in run
        // tries again.
        if (webpUpload.link == null) {
            setErrorInfo(6000000, 0);
            return false;
        }
        session.setVideoWebpUrl(webpUpload.link);
        if(Logger.DEBUG) Logger.debug("upload webp xbssfilename = " + webpUpload.link);
        return true;
    }

    @Override
    public boolean isEnabled() {
        return !mSession.isMultiShowMode();
    }

    @Override
    public int getTaskId() {
        return 15;
    }
}
