package com.zaltatro.shortvideo.media.base.ffmpeg;

/**
 * Progress and result of a media job (ffmpeg command, export, import).
 * <p>
 * The job reports its end through {@link #a()} (success) or {@link #b()} (failure), or
 * {@link #onCancel()}. Implementations override either a()/b() or the named forms
 * onSuccess()/onFail() (onFailed()), to which a()/b() lead by default.
 */
public interface IProcessCallback {

    /** Progress in percent (0..100). */
    void onProgress(int progress);

    /** The job succeeded. */
    default void a() {
        onSuccess();
    }

    /** The job failed. */
    default void b() {
        onFail();
    }

    /** The job was cancelled. */
    void onCancel();

    /** Named form of a(). */
    default void onSuccess() {
    }

    /** Named form of b(). */
    default void onFail() {
        onFailed();
    }

    /** Other named form of b(). */
    default void onFailed() {
    }
}
