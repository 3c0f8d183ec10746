/*
 * Extends FileDownloadListener with log lines that name the app's process type and, for some
 * events, the task id or etag. Pending, progress, completed, paused, error and warn do not call up
 * to the library class. The listener in BaseDownLoader can therefore call super on them just to
 * get the log line.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.update;

import android.util.Log;

import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class LoggingDownloadListener extends FileDownloadListener {

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        Log.d("SvBaseDownLoadListener", "started in process: " + BaseCommonApplication.processType + ",task: " + task.getId());
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        Log.d("SvBaseDownLoadListener", "connected in process: " + BaseCommonApplication.processType + ",etag: " + etag);

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("SvBaseDownLoadListener", "pending in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "completed in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("SvBaseDownLoadListener", "paused in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // Errors go to standard error as a stack trace rather than under the log tag the other
        // events use.
        e.printStackTrace();
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "warn in process: " + BaseCommonApplication.processType);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        super.blockComplete(task);
    }

    @Override
    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        // Retries triggered by setAutoRetryTimes arrive here with the attempt count and pass to
        // the library class without a log line.
        super.retry(task, ex, retryingTimes, soFarBytes);
    }
}
