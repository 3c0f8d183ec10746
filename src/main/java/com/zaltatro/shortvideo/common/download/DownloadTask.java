package com.zaltatro.shortvideo.common.download;

/**
 * One download tied to a target object of type T.
 */
public interface DownloadTask<T> {

    String getSavePath();

    void setPriority(int priority);

    void download(String url, Runnable onOK);

    String getUrl();

    void start();

    void cancel();

    T getTarget();

    /**
     * Identifies the job among the running ones.
     */
    String getKey();

}
