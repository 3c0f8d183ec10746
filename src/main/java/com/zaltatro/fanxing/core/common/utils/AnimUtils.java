package com.zaltatro.fanxing.core.common.utils;

import android.view.animation.Animation;

/** Animation helpers. */
public final class AnimUtils {

    private AnimUtils() {
    }

    /** An AnimationListener whose methods do nothing; override the ones needed. */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
