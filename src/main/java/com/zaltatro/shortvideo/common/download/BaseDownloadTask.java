package com.zaltatro.shortvideo.common.download;

/**
 * Base of a resource download job for a target of type T: the FileDownloader task for the
 * target's URL is made on construction; a subclass gives the URL and handles the downloaded
 * file.
 */
public abstract class BaseDownloadTask<T> extends AbstractDownloadTask<T> {

    public BaseDownloadTask(T target) {
        super(target);
    }
}
