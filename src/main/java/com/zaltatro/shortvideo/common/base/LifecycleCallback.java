package com.zaltatro.shortvideo.common.base;

/**
 * Memory and back-key events a page part may receive from its host.
 */
public interface LifecycleCallback {

    default void onTrimMemory(int level) {
    }

    default void onLowMemory() {
    }

    default boolean onBackPressed() {
        return false;
    }
}
