package com.zaltatro.shortvideo.common.frame;

/**
 * 结果回调
 */
public interface ResultCallback<T> {
    /**
     * Receives one result of type T from whoever holds this callback.
     */
    void accept(T result);
}
