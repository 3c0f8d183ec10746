package com.zaltatro.fanxing.core.common.utils.animation;

import android.animation.Animator;

/** An Animator.AnimatorListener whose methods do nothing; override the ones needed. */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
