package com.zaltatro.shortvideo.common.base;

import android.os.Bundle;

/**
 * A fragment that handles the back key of its container activity itself (and finishes it when
 * it wants). The container calls {@link #onBackPressed()}; a fragment overrides that or one of
 * the other names, which it reaches.
 */
public interface BackHandler {

    default void onBackPressed() {
        onBackPress();
    }

    default void onBackPress() {
        onBackClick();
    }

    default void onBackClick() {
    }

    /**
     * True to turn off swipe-to-close while this fragment is shown.
     */
    default boolean shouldDisableSlide() {
        return false;
    }

    default void onBundleReceived(Bundle bundle) {
    }

    default void onFragmentResume() {
    }

    default void onFragmentShow(Bundle args) {
    }

    default void onFragmentHide() {
    }
}
