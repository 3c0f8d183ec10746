package com.zaltatro.shortvideo.common.base;

/**
 * A page that takes part in the swipe-to-close gesture: whether it may slide, the start of a
 * slide, and whether a slide may close it.
 */
public interface SlidingCallback {

    boolean isSlidingEnabled();

    void onSlideStart();

    boolean canSlideFinish();
}
