package com.zaltatro.shortvideo.common.base;

/**
 * A window or dialog the host activity closes when it is destroyed.
 */
public interface Dismissible {

    void dismiss();

    boolean isShowing();

    default void dismissWindow() {
        dismiss();
    }
}
