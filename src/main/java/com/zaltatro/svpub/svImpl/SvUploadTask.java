/*
 * Shared upload steps for the RecordSession tasks, built on SvSessionTask. auth asks
 * UploadAuthProtocol for an upload credential, and uploadImgFile sends a single image through
 * UploadManager. init with startInitUploadResponse opens a multipart upload and parses an
 * InitUploadResponse, whose upload id and host chunkUpload then uses. Callers run auth first, then
 * either uploadImgFile, or init followed by chunkUpload. Each upload call registers a listener
 * under its upload id before starting, forwards results to an UploadCallback and unregisters when
 * the upload finishes. uploadId holds the id that subclasses cancel in stop().
 */
package com.zaltatro.svpub.svImpl;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.InitUploadResponse;
import com.zaltatro.fanxing.shortvideo.upload.MultipartInitiator;
import com.zaltatro.fanxing.shortvideo.upload.UploadResponseHandler;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.auth.UploadAuthProtocol;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.listener.SimpleUploadListener;
import com.zaltatro.upload.model.BaseUpload;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SvUploadTask extends SvSessionTask {

    /**
     * Set by subclasses before they start an upload; zero until then.
     */
    protected long uploadId;

    public SvUploadTask(String taskName, SessionProvider<RecordSession> provider) {
        super(taskName, provider);
    }

    /**
     * Calls startAuth until it returns a non-null result, at most MAX_RETRY_COUNT + 1 times; a
     * result holding an error code is returned without another try.
     */
    public TaskResult<String> auth(String fileName, int uploadFileType) {
        TaskResult<String> authTaskResult = null;
        int retryCount = 0;
        while(retryCount <= MAX_RETRY_COUNT){
            authTaskResult = startAuth(fileName, uploadFileType);
            if(authTaskResult != null){
                break;
            }
            retryCount++;
        }
        return authTaskResult;
    }

    /**
     * The callback's state is read as soon as requestAuth returns. A throw there yields error code
     * 100001. Otherwise the result takes either the credential with code 0 and progress 100, or
     * the callback's error code.
     */
    public TaskResult<String> startAuth(String fileName, int uploadFileType) {
        if (Logger.DEBUG) {
            Logger.debug("startAuth ....");
        }
        TaskResult<String> taskResult = new TaskResult<String>();
        UploadAuthProtocol.AuthCallback callback = new UploadAuthProtocol.AuthCallback();
        try {
            UploadAuthProtocol gateway = new UploadAuthProtocol(AppGlobal.getApplication());
            gateway.requestAuth(fileName, uploadFileType, callback);
        } catch (Exception e) {
            taskResult.setErrorCode(100001);
            e.printStackTrace();
            return taskResult;
        }
        if (callback.isSuccess()) {
            String auth = callback.getAuth();
            taskResult.setValue(auth);
            taskResult.setErrorCode(0);
            updateStatus(100, null);
        } else {
            taskResult.setErrorCode(callback.errorCode);
        }
        return taskResult;
    }

    /**
     * Builds a non-concurrent BaseUpload from the arguments and starts it; the returned object is
     * the one handed to UploadManager, and callers read its link afterwards.
     */
    public BaseUpload uploadImgFile(String auth, String path, String fileName, String format, long uploadId, final UploadCallback callback) {
        if (Logger.DEBUG) {
            Logger.debug("uploadImgFile ");
        }
        BaseUpload upload = new BaseUpload();
        upload.auth = auth;
        upload.path = path;
        upload.fileName = fileName;
        upload.extendName = format;
        upload.uploadId = uploadId;
        upload.isConcurrent = false;

        // The listener is registered before startUpload, so events for this id have a listener
        // from the start.
        UploadManager.getInstance().registerListener(upload.uploadId, new SimpleUploadListener() {
            @Override
            public void onSuccess(BaseUpload upload) {
                super.onSuccess(upload);
                if (callback != null) {
                    callback.onUploadSuccess(upload);
                }
            }

            @Override
            public void onError(BaseUpload upload, boolean isNetworkError, String errorCode, int errorNum) {
                super.onError(upload, isNetworkError, errorCode, errorNum);
                if (callback != null) {
                    callback.onUploadFailed(upload, isNetworkError, errorCode, errorNum);
                }
            }

            @Override
            public void onFinish(BaseUpload upload) {
                super.onFinish(upload);
                UploadManager.getInstance().unregisterListener(upload.uploadId);
            }
        });
        UploadManager.getInstance().startUpload(upload, false, false);
        return upload;
    }
    /**
     * Uses the same retry rule as auth: it calls again only while startInitUploadResponse returns
     * null, at most MAX_RETRY_COUNT + 1 times.
     */
    public TaskResult<InitUploadResponse> init(String auth, String md5) {
        TaskResult<InitUploadResponse> initUploadTaskResult = null;
        int retryCount = 0;
        while(retryCount <= MAX_RETRY_COUNT){
            initUploadTaskResult = startInitUploadResponse(auth, md5);
            if(initUploadTaskResult != null){
                break;
            }
            retryCount++;
        }
        return initUploadTaskResult;
    }

    /**
     * 初始化上传，获取uploadid
     *
     * @param auth
     * @param md5
     * @return TaskResult
     */
    protected TaskResult<InitUploadResponse> startInitUploadResponse(String auth, String md5) {
        TaskResult<InitUploadResponse> initUploadTaskResult = new TaskResult<InitUploadResponse>();
        int errorCode = 0;
        if(Logger.DEBUG) Logger.debug("initing ....");
        // Progress is reset to 0 when initialisation starts and set to 100 only on success.
        updateStatus(0, null);
        UploadResponseHandler handler = null;
        MultipartInitiator init;
        try {
            init = new MultipartInitiator(auth, md5);
            handler = init.initiateMultipart();
        } catch (Exception e) {
            // The handler stays null, so the failure branch below also settles on 100001.
            initUploadTaskResult.setErrorCode(100001);
            e.printStackTrace();
        }
        InitUploadResponse response = null;
        if(handler != null && handler.succeeded){
            // The body is parsed only when the handler reports success; a null parse result is
            // also treated as a failure.
            response = JsonUtils2.fromJson(handler.responseBody, InitUploadResponse.class);
        }
        if(response == null || response.getError_code() != 0){
            getBundle();
            // The HTTP status is the error code unless it is 200. In that case the failure is in
            // the body's error_code, or 100001 if it has none; with no handler the code is 100001.
            errorCode = handler != null ? handler.statusCode : 100001;
            if(errorCode == 200){
                // Example: a 200 response whose body is {"error_code":2001} yields 2001. A body
                // that is not JSON or lacks error_code yields 0 here, which then becomes 100001.
                errorCode = parseErrorCode(handler.responseBody);
                if(errorCode == 0){
                    errorCode = 100001;
                }
            }
            initUploadTaskResult.setErrorCode(errorCode);
            logWhenError("初始化上传", errorCode, handler == null ? "" : handler.responseBody);
        }else{
            initUploadTaskResult.setValue(response);
            // Reached only when error_code is 0, so the result carries code 0.
            initUploadTaskResult.setErrorCode(response.getError_code());
            updateStatus(100, null);
        }
        return initUploadTaskResult;
    }

    /**
     * Returns 0 when the body is not JSON or has no integer error_code, since the JSONException is
     * caught here.
     */
    protected int parseErrorCode(String responseBody){
        int errorCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            errorCode = jsonObject.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * When no user is logged in, this sets error 1100001, publishes that error under "errorCode"
     * in a session bundle with progress 0 and returns false. Otherwise it returns true and changes
     * nothing.
     */
    protected boolean checkLogin() {
        if(Logger.DEBUG) Logger.debug("checkLogin");
        boolean isLogin = true;
        if (!UserSession.isLoggedIn()) {
            isLogin = false;
            Bundle bundle = getBundle();
            bundle.putInt("errorCode", 1100001);
            setErrorInfo(1100001, 0);
            updateStatus(0, bundle);
        }
        return isLogin;
    }

    /**
     * The upload id is the init response's upload_id parsed as a long, so Long.valueOf throws on a
     * non-numeric value. The host and file size are filled in before the start. Progress events
     * report the per-step value, and every hook ignores uploads marked as cancelled.
     */
    protected BaseUpload chunkUpload(final String path, String fileName, String auth, int step,
                                InitUploadResponse response, final UploadCallback uploadCallback) {
        BaseUpload baseUpload = new BaseUpload();
        baseUpload.uploadId = Long.valueOf(response.getData().getUpload_id());
        baseUpload.host = response.getData().getExternal_host();
        baseUpload.fileName = fileName;
        baseUpload.path = path;
        baseUpload.size = FileUtils2.getFileSize(path);
        baseUpload.auth = auth;
        baseUpload.step = step;
        baseUpload.isChunkUpload = true;
        baseUpload.isConcurrent = false;

        // flagged step values, computed but not used
        final int CANCEL_STATES = baseUpload.step | 0x8000;
        final int FAILED_STATES = baseUpload.step | 0x4000;
        UploadManager.getInstance().registerListener(baseUpload.uploadId, new SimpleUploadListener() {
            @Override
            public void onStart(BaseUpload upload) {
                super.onStart(upload);
                // A cancelled upload is ignored, so a stopped task does not report new progress or
                // results.
                if (!upload.isCancelUpload) {
                    updateStatus(0, null);
                }
            }

            @Override
            public void onProgress(BaseUpload upload, float progressPerSep, float progressTotal) {
                super.onProgress(upload, progressPerSep, progressTotal);
                if (!upload.isCancelUpload) {
                    // The per-step progress is truncated to an int, so 42.9 is reported as 42.
                    updateStatus((int) progressPerSep, null);
                }
            }

            @Override
            public void onError(BaseUpload upload, boolean isNetworkError, String errorCode, int errorNum) {
                super.onError(upload, isNetworkError, errorCode, errorNum);
                if (!upload.isCancelUpload) {
                    if (uploadCallback != null) {
                        uploadCallback.onUploadFailed(upload, isNetworkError, errorCode, errorNum);
                    }
                }
            }

            @Override
            public void onSuccess(BaseUpload upload) {
                super.onSuccess(upload);
                if (!upload.isCancelUpload) {
                    if (uploadCallback != null) {
                        uploadCallback.onUploadSuccess(upload);
                    }
                }
            }

            @Override
            public void onFinish(BaseUpload upload) {
                super.onFinish(upload);
                UploadManager.getInstance().unregisterListener(upload.uploadId);
            }
        });
        UploadManager.getInstance().startUpload(baseUpload, false, false);
        return baseUpload;
    }



    /**
     * Result hooks for uploadImgFile and chunkUpload; a null callback is allowed and simply
     * skipped.
     */
    interface UploadCallback {

        void onUploadSuccess(BaseUpload upload);

        void onUploadFailed(BaseUpload upload, boolean isNetworkError, String errorCode, int errorNum);
    }
}
