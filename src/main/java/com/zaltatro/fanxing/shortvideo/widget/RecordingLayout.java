package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The ring around the record button: it pulses while a take is being recorded.
 */
public class RecordingLayout extends FrameLayout {

    private AnimatorSet pulse;

    public RecordingLayout(Context context) {
        super(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts pulsing (a take has started).
     */
    public void start() {
        if (pulse != null && pulse.isRunning()) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.15f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.15f);
        for (ObjectAnimator a : new ObjectAnimator[]{scaleX, scaleY}) {
            a.setRepeatCount(ValueAnimator.INFINITE);
            a.setRepeatMode(ValueAnimator.REVERSE);
            a.setDuration(600);
        }
        pulse = new AnimatorSet();
        pulse.playTogether(new Animator[]{scaleX, scaleY});
        pulse.start();
    }

    /**
     * Stops pulsing and returns to the resting size.
     */
    public void reset() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }
}
