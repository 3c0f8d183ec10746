/*
 * Plays a pulse on a tips view: a scale animation around its center from 84% to 116% and back, one
 * second per run, reversing and repeated six times for seven runs in total. stopPulse clears the
 * animation, and release also drops the view.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class TipsAnimator {
    private View tipsView;
    private boolean animating;

    public TipsAnimator(View tipsView) {
        this.tipsView = tipsView;
    }

    /**
     * 开启放大-缩小动画脉冲动画
     */
    public void startPulse() {
        // animating is never reset here, so each instance pulses at most once, even after
        // stopPulse.
        if (tipsView != null && !animating) {
            animating = true;
            ScaleAnimation animation = new ScaleAnimation(0.84f, 1.16f, 0.84f, 1.16f, ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(6);
            tipsView.startAnimation(animation);
        }
    }

    public void stopPulse(){
        if(tipsView!=null){
            tipsView.clearAnimation();
        }
    }

    public void release() {
        stopPulse();
        tipsView = null;
    }
}
