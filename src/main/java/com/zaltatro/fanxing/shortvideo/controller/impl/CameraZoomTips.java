/*
 * Shows a camera-zoom hint while recording, until a shown count stored through SpUtils reaches
 * three, so the limit carries over to new instances. scheduleShow debounces: each call cancels
 * pending work and posts a show 2000 ms later, which appears only if recording is true by then. A
 * shown hint hides itself after another 2000 ms or when hideTips is called. Callbacks run on the
 * main looper, so view changes stay on the UI thread.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * @Des 摄像头放大
 */

public class CameraZoomTips {

    private boolean recording;
    private View tipsLayout;
    private String showCountKey = "SHOW_CAMERA_ZOOM_TIPS_COUNT_KEY";
    private int showCount = 0;
    private int maxShowCount = 3;

    /**
     * The count is raised and saved before showing, so a hint counts as shown even if hidden
     * early.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                showCount++;
                SpUtils.put(AppGlobal.getContext(), showCountKey, showCount);
                setTipsVisible(true);
                handler.postDelayed(hideRunnable, 2000);
            }
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideTips();
        }
    };

    /**
     * Declared after the runnables, but they read handler only when run, after construction has
     * set it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CameraZoomTips(View parentView) {
        // The stored value comes back as an Object; the instanceof check guards the cast and
        // leaves the count at 0 otherwise.
        Object obj = SpUtils.get(AppGlobal.getContext(), showCountKey, 0);
        if (obj != null && obj instanceof Integer)
            showCount = (int) obj;

        // The stub is inflated only while hints remain; after three showings tipsLayout stays null
        // and setTipsVisible does nothing.
        if (showCount < maxShowCount && tipsLayout == null) {
            ViewStub vsCameraZoomTips = parentView.findViewById(R.id.vs_camera_zoom_tips_layout);
            tipsLayout = vsCameraZoomTips.inflate();
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void scheduleShow() {
        if (showCount < maxShowCount) {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(showRunnable, 2000);
        }
    }

    public void hideTips() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        setTipsVisible(false);
    }

    private void setTipsVisible(boolean visible) {
        if (tipsLayout != null) {
            tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                startZoomAnimation();
            } else {
                stopZoomAnimation();
            }
        }
    }

    private void startZoomAnimation() {
        if (tipsLayout != null) {
            View tvZoomTips = tipsLayout.findViewById(R.id.tv_record_camera_zoom_tips);
            // Moves the text from 20% of its own height above its place to 20% below, reversing
            // each second and repeating until clearAnimation.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Integer.MAX_VALUE);
            tvZoomTips.startAnimation(animation);
        }
    }

    private void stopZoomAnimation() {
        if (tipsLayout != null) {
            View tvZoomTips = tipsLayout.findViewById(R.id.tv_record_camera_zoom_tips);
            tvZoomTips.clearAnimation();
        }
    }
}
