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

}
