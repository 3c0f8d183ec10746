/*
 * Uploads the session's converted video file and stores its location with setVideoFileUrl. It
 * names the file by its MD5 with an "mp4" extension, requests auth with file type 1 and
 * initialises a multipart upload. It then either uploads in chunks under the returned upload id,
 * or, when the server already returns a file name, uses that name without uploading. Each failed
 * step sets its own error info and publishes a bundle with an "errorCode" entry and progress 0.
 * Unlike the cover tasks, run makes a single attempt; auth and init do their own retries.
 */
package com.zaltatro.svpub.svImpl;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.InitUploadResponse;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.model.BaseUpload;

public class SvUploadVideoTask extends SvUploadTask {

	public static final String NAME = SvUploadVideoTask.class.getName();

	public SvUploadVideoTask(SessionProvider<RecordSession> provider) {
		super(NAME, provider);
	}

	@Override
	public boolean run() {
		boolean success;
		// An earlier success is reported as 100, and nothing is uploaded again.
		if (isSuccess()) {
			success = true;
			updateStatus(100, null);
		} else {
			success = uploadVideoFile(mSession);
		}
		return success;
	}

	@Override
	public void stop() {
		super.stop();
		if(uploadId != 0){
			UploadManager.getInstance().cancelUpload(uploadId);
		}
	}

    boolean uploadVideoFile(RecordSession session) {
        final String convertPath = session.getConvertPath();
        // Null when the converted file is missing or could not be hashed.
        final String recordMd5 = getMd5FileName(convertPath, "mp4");
        if (recordMd5 == null) {
            setErrorInfo(1000000, 0);
            if(Logger.DEBUG)  Logger.debug("uploadRecordFile getMd5ByFile exception");
            Bundle bundle = getBundle();
            bundle.putInt("errorCode",880002);
            updateStatus(0, bundle);
            return false;
        } else {
            // File type 1 is used for the video; the cover uploads pass 2.
            TaskResult<String> authTaskResult = auth(recordMd5, 1);
            if (!authTaskResult.isSuccess()) {
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                if(Logger.DEBUG) Logger.debug("uploadRecordFile auth failed");
                Bundle bundle = getBundle();
                bundle.putInt("errorCode",880002);
                updateStatus(0, bundle);
                return false;
            } else {
                String auth = authTaskResult.getValue();
                TaskResult<InitUploadResponse> initUploadTaskResult = init(auth, recordMd5);
                if (!initUploadTaskResult.isSuccess()) {
                    setErrorInfo(4000000, initUploadTaskResult.getErrorCode());
                    if(Logger.DEBUG) Logger.debug("uploadRecordFile init failed");
                    Bundle bundle = getBundle();
                    bundle.putInt("errorCode",880002);
                    updateStatus(0, bundle);
                    return false;
                } else {
                    InitUploadResponse response = initUploadTaskResult.getValue();
                    // the file already exists on the server when a xbss file name is returned
                    if (TextUtils.isEmpty(response.getData().getXbssfilename())
                            || !checkLogin()) {
                        // This branch runs when no file name was returned, or when one was and
                        // checkLogin returned false; because || short-circuits, checkLogin is
                        // evaluated only in the second case. The upload id is stored so stop() can
                        // cancel the chunked upload.
                        uploadId = Long.valueOf(response.getData().getUpload_id());
                        BaseUpload uploadResult = chunkUpload(session.getConvertPath(), recordMd5, auth, 0,
                                response, new UploadCallback() {

                                    @Override
                                    public void onUploadFailed(BaseUpload upload, boolean isNetworkError,
                                            String errorCode, int errorNum) {
                                        // Callbacks that arrive after the task was interrupted
                                        // change neither the error info nor the progress.
                                        if (!interrupter.isInterrupted()) {
                                            setErrorInfo(5000000, errorNum);
                                            logWhenError("上传文件失败",upload.step, errorCode);
                                        }
                                    }

                                    @Override
                                    public void onUploadSuccess(BaseUpload upload) {
                                        if (!interrupter.isInterrupted()) {
                                            updateStatus(100, null);
                                        }
                                    }
                                });
                        if (uploadResult.link == null) {
                            Bundle bundle = getBundle();
                            // Unlike the earlier steps, this bundle carries getErrorCode() instead
                            // of the fixed 880002.
                            int errorNum = getErrorCode();
                            bundle.putInt("errorCode", errorNum);
                            updateStatus(0, bundle);
                            return false;
                        }
                        // The OR-assignment keeps the session's flag true once any upload has set
                        // it.
                        session.isNetRetry |= uploadResult.isNetRetry;
                        session.setVideoFileUrl(uploadResult.link);
                    } else {
                        // The name from the init response is used directly; no chunk upload starts
                        // and uploadId is not changed.
                        session.setVideoFileUrl(
                                response.getData().getXbssfilename());
                        updateStatus(100, null);
                    }
                }
            }
        }
	    // Reached only by the two success branches; every failure has already returned false.
	    return true;
    }

	@Override
    public int getTaskId() {
        return 13;
    }
	
}
