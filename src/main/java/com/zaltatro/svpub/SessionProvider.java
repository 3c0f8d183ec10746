package com.zaltatro.svpub;

/**
 * session 提供器
 */
public interface SessionProvider<T> {
    /**
     * Supplies the object of type T. getTaskId identifies the task it belongs to.
     */
    public T provide();

    public int getTaskId();

    /**
     * How many times a task of this provider may try its work; a provider whose tasks may retry
     * returns more than 1.
     */
    default int getRetryCount() {
        return 1;
    }

}
