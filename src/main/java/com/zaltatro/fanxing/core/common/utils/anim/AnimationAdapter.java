package com.zaltatro.fanxing.core.common.utils.anim;

import android.view.animation.Animation;

/** An Animation.AnimationListener whose methods do nothing; override the ones needed. */
public class AnimationAdapter implements Animation.AnimationListener {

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
