package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Owner of an asynchronous task (a screen or presenter). AsyncTask skips the task when the host is
 * no longer alive.
 */
public interface ITaskHost {

    boolean isAlive();
}
