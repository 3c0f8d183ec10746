package com.zaltatro.shortvideo.common.frame;

/**
 * Lifecycle steps a presenter receives from its view: resumed, paused, destroyed, back pressed.
 */
public interface ViewLifecycle {

    void onViewResume();

    void onViewPause();

    void onDestroy();

    void onBackPressed();
}
