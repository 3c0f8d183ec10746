package com.zaltatro.shortvideo.common.download;

/**
 * Progress of a set of resource downloads. Each event has two names (start / all succeeded,
 * finish / state changed, stop / failure); calling either name reaches a listener that
 * overrides either one, once.
 */
public interface TaskListener<T> {

    /** The downloads are all in place. */
    default void onStart() {
        if (TaskListenerGuard.enter(this, 0)) {
            try {
                onAllSuccess();
            } finally {
                TaskListenerGuard.exit(this, 0);
            }
        }
    }

    default void onAllSuccess() {
        if (TaskListenerGuard.enter(this, 0)) {
            try {
                onStart();
            } finally {
                TaskListenerGuard.exit(this, 0);
            }
        }
    }

    void onProgress(T target, int process);

    /** One download changed state (5 = done); pathForSuccess is the file on success. */
    default void onFinish(T target, int state, String pathForSuccess, int err) {
        if (TaskListenerGuard.enter(this, 1)) {
            try {
                onStateChanged(target, state, pathForSuccess, err);
            } finally {
                TaskListenerGuard.exit(this, 1);
            }
        }
    }

    default void onStateChanged(T target, int state, String pathForSuccess, int err) {
        if (TaskListenerGuard.enter(this, 1)) {
            try {
                onFinish(target, state, pathForSuccess, err);
            } finally {
                TaskListenerGuard.exit(this, 1);
            }
        }
    }

    /** The downloads stopped without all succeeding. */
    default void onStop() {
        if (TaskListenerGuard.enter(this, 2)) {
            try {
                onFailure();
            } finally {
                TaskListenerGuard.exit(this, 2);
            }
        }
    }

    default void onFailure() {
        if (TaskListenerGuard.enter(this, 2)) {
            try {
                onStop();
            } finally {
                TaskListenerGuard.exit(this, 2);
            }
        }
    }
}
