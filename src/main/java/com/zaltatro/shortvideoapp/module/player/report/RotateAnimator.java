/*
 * Spins a view endlessly through an ObjectAnimator on its rotation property, making one full turn
 * every five seconds at constant speed. The animator is built once in the constructor and driven
 * by the start, cancel and finish calls.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * @Description 旋转动画
 */
public class RotateAnimator {

    private ObjectAnimator animator;

    public RotateAnimator(View imageView) {

        if (animator == null) {
            animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
            //设置动画运行的时长
            animator.setDuration(5000);
            //设置旋转时候的插补器
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        }
    }

    /**
     * 执行该动画
     */
    public void start(){
        animator.start();
    }

    /**
     * 取消该动画
     */
    public void cancel(){
        animator.cancel();
    }

    /**
     * 结束该动画
     */
    public void finish(){
        // end jumps to the final 360-degree value, which looks the same as the start, whereas
        // cancel stops at the current angle.
        animator.end();
    }

    /**
     * 取消旋转
     */
    public void cancelRotation(){
        animator.cancel();
    }
}
