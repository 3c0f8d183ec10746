package com.zaltatro.shortvideo.common.frame;

/**
 * 结果回调
 */
public interface ResultCallback<T> {
    /**
     * Receives one result of type T from whoever holds this callback. A view that is handed its
     * presenter this way may take it in {@link #onBindPresenter(Object)} instead.
     */
    default void accept(T result) {
        onBindPresenter(result);
    }

    default void onBindPresenter(Object result) {
    }
}
