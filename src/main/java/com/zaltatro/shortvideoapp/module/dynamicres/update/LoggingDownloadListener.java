package com.zaltatro.shortvideoapp.module.dynamicres.update;

import android.util.Log;

import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.liulishuo.filedownloader.FileDownloadListener;

public class LoggingDownloadListener extends FileDownloadListener {

    @Override
    protected void started(com.zaltatro.shortvideo.common.download.BaseDownloadTask task) {
        super.started(task);
        Log.d("SvBaseDownLoadListener", "started in process: " + BaseCommonApplication.processType + ",task: " + task.d());
    }

    @Override
    protected void connected(com.zaltatro.shortvideo.common.download.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        Log.d("SvBaseDownLoadListener", "connected in process: " + BaseCommonApplication.processType + ",etag: " + etag);

    }

    @Override
    protected void pending(com.zaltatro.shortvideo.common.download.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("SvBaseDownLoadListener", "pending in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void progress(com.zaltatro.shortvideo.common.download.BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(com.zaltatro.shortvideo.common.download.BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "completed in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void paused(com.zaltatro.shortvideo.common.download.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("SvBaseDownLoadListener", "paused in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void error(com.zaltatro.shortvideo.common.download.BaseDownloadTask task, Throwable e) {
        e.printStackTrace();
    }

    @Override
    protected void warn(com.zaltatro.shortvideo.common.download.BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "warn in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void blockComplete(com.zaltatro.shortvideo.common.download.BaseDownloadTask task) throws Throwable {
        super.blockComplete(task);
    }

    @Override
    protected void retry(final com.zaltatro.shortvideo.common.download.BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
    }
}
