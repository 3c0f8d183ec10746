package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.view.View;

/**
 * A part of a page (panel, delegate, list holder) that follows its host's lifecycle: the host
 * attaches its root view, forwards start/resume/pause/stop/destroy, results, visibility and
 * memory events. Every hook is optional.
 */
public interface ActivityDelegate {

    int LIFECYCLE_RESUME = 1;
    int LIFECYCLE_PAUSE = 2;
    int LIFECYCLE_START = 3;
    int LIFECYCLE_STOP = 4;
    int LIFECYCLE_DESTROY = 5;

    /** The host's root view is ready. */
    default void attachView(View view) {
    }

    default void detachView() {
    }

    default void onAttach() {
    }

    default void onHiddenChanged(boolean hidden) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onVariationModeChanged(int variationMode) {
    }

    default void onNotify() {
    }

    default void onTrimMemory(int level) {
    }

    default void onLowMemory() {
    }

    default boolean isShowing() {
        return false;
    }

    default int getId() {
        return System.identityHashCode(this);
    }

    /**
     * Forwards a lifecycle step given by number (1 resume, 2 pause, 3 start, 4 stop,
     * 5 destroy) to a delegate.
     */
    final class LifeCycleDispatcher {

        private LifeCycleDispatcher() {
        }

        public static void dispatch(ActivityDelegate delegate, int lifecycle) {
            if (delegate == null) {
                return;
            }
            switch (lifecycle) {
                case LIFECYCLE_RESUME:
                    delegate.onResume();
                    break;
                case LIFECYCLE_PAUSE:
                    delegate.onPause();
                    break;
                case LIFECYCLE_START:
                    delegate.onStart();
                    break;
                case LIFECYCLE_STOP:
                    delegate.onStop();
                    break;
                case LIFECYCLE_DESTROY:
                    delegate.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }
}
