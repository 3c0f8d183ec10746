package com.zaltatro.shortvideo.common.base;

import android.os.Bundle;

/**
 * A fragment that decides its container activity's swipe-to-close and gets its post-create
 * and post-resume calls.
 */
public interface SlideCallback {

    boolean isSlideEnabled();

    boolean isSlidingMenuEnabled();

    void onSlideFinished();

    void onPostCreated(Bundle savedInstanceState);

    void onPostResumed();
}
