/*
 * Base for download jobs built on FileDownloader: the constructor creates the library task from
 * getUrl(), and subclasses may set savePath. cancel pauses that task by its id. getKey identifies
 * the job by its tag or save path.
 */
package com.zaltatro.shortvideo.common.download;

import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;

public abstract class AbstractDownloadTask<T> implements DownloadTask<T> {

    protected T target;
    protected String savePath = "";
    public com.liulishuo.filedownloader.BaseDownloadTask downloadTask;

    public AbstractDownloadTask(T target) {
        this.target = target;
        // getUrl runs inside this constructor, before a subclass's own field initialisers.
        downloadTask = FileDownloader.getImpl().create(getUrl());
    }

    @Override
    public T getTarget() {
        return target;
    }

    /**
     * The download's tag when one was set, else the save path.
     */
    @Override
    public String getKey() {
        Object tag = downloadTask != null ? downloadTask.getTag() : null;
        return tag != null ? tag.toString() : savePath;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public void cancel() {
        if (null != downloadTask) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }

    }

    protected boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }
}
