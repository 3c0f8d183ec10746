package com.zaltatro.shortvideo.common.frame;

/**
 * Lifecycle steps a presenter receives from its view: resumed, paused, destroyed, back pressed.
 */
public interface ViewLifecycle {

    void onResume3();

    void onPause4();

    void onDestroy();

    void onBackPressed();
}
