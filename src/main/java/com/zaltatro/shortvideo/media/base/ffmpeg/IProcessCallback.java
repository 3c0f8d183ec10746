package com.zaltatro.shortvideo.media.base.ffmpeg;

/**
 * Progress and result of a media job (ffmpeg command, export, import).
 * <p>
 * The job reports its end through {@link #onProcessSuccess()} (success) or {@link #onProcessFail()} (failure), or
 * {@link #onCancel()}. Implementations override either onProcessSuccess()/onProcessFail() or the plain forms
 * onSuccess()/onFail() (onFailed()), to which onProcessSuccess()/onProcessFail() lead by default.
 */
public interface IProcessCallback {

    /** Progress in percent (0..100). */
    void onProgress(int progress);

    /** The job succeeded. */
    default void onProcessSuccess() {
        onSuccess();
    }

    /** The job failed. */
    default void onProcessFail() {
        onFail();
    }

    /** The job was cancelled. */
    void onCancel();

    /** Plain form of onProcessSuccess(). */
    default void onSuccess() {
    }

    /** Plain form of onProcessFail(). */
    default void onFail() {
        onFailed();
    }

    /** Other plain form of onProcessFail(). */
    default void onFailed() {
    }
}
