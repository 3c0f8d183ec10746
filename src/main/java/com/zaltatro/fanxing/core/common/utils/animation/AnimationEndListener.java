package com.zaltatro.fanxing.core.common.utils.animation;

import android.view.animation.Animation;

/** An Animation.AnimationListener for the end of an animation; start and repeat do nothing. */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
