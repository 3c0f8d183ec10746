package com.zaltatro.shortvideo.common.frame;

import android.os.Bundle;

/**
 * A presenter of the frame: it receives its start arguments and can tell whether its view has
 * been released. Implementations name these two steps in several ways; every form is declared
 * here, and an implementation overrides the one it uses.
 */
public interface Presenter {

    /**
     * Receives the arguments the page was started with (or its saved state).
     */
    default void onArguments(Bundle arguments) {
    }

    default void onInit(Bundle arguments) {
    }

    default void onCreate(Bundle arguments) {
    }

    default void initSession(Bundle arguments) {
    }

    default void restoreState(Bundle savedState) {
    }

    /**
     * True once the presenter's view is gone; by default, when any of the other forms says so.
     */
    default boolean isViewReleased() {
        return isViewDetached() || isFinished() || isViewActive() || isArViewActive();
    }

    default boolean isViewDetached() {
        return false;
    }

    default boolean isFinished() {
        return false;
    }

    /** Same meaning as {@link #isViewReleased()} (true when the view is no longer usable). */
    default boolean isViewActive() {
        return false;
    }

    /** Same meaning as {@link #isViewReleased()} (true when the view is no longer usable). */
    default boolean isArViewActive() {
        return false;
    }
}
