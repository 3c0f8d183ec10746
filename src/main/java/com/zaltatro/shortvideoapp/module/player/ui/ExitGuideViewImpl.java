/*
 * Shows a one-off exit guide by inflating a view stub, setting its hint text and playing a finger
 * animation that slides down and then up. onViewClick must run first so the stub can be found.
 * show() can inflate the stub only once, because inflation detaches the stub from its parent.
 * Touching the guide cancels the animation and hides the guide. Showing it stores false under the
 * first-exit preference key.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class ExitGuideViewImpl implements PlayerContracts.ExitGuideView {
    private ViewStub guideStub;
    private Facade facade;
    private PlayerContracts.ExitGuideHost presenter;
    private String hintText;

    public ExitGuideViewImpl(Facade facade, PlayerContracts.ExitGuideHost presenter) {
        this.facade = facade;
        this.presenter = presenter;
        hintText = "真的要离开吗？\n试试上下滑动切换视频吧~";
    }

    @Override
    public void onViewClick(View view) {
        guideStub = (ViewStub) view.findViewById(R.id.fx_first_exit_guide);
    }

    @Override
    public void show() {
        // getParent() becomes null once the stub has been inflated, so this guard stops a second
        // inflation. It also returns early while the host reports itself visible.
        if (guideStub == null || guideStub.getParent() == null || presenter.isVisible()) return;
        InterceptLayout guideView = (InterceptLayout) guideStub.inflate();
        ((TextView) guideView.findViewById(R.id.fx_first_exit_guide_hint)).setText(hintText);
        // The animator is null when the layout has no finger view, hence the null checks below.
        final Animator animator = createGuideAnimator(guideView);
        guideView.setVisibility(View.VISIBLE);
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (animator != null)
                        animator.cancel();
                    guideView.setVisibility(View.GONE);
                }
                // Returning true consumes each touch, so views under the guide do not receive it.
                return true;
            }
        });
        // The animation starts 300 ms after the guide is made visible.
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animator != null)
                    animator.start();
            }
        }, 300);
        PreferenceUtil.putBoolean2("is_first_exit_short_video", false);
    }

    private Animator createGuideAnimator(View guideView) {
        AnimatorSet animatorSet = null;
        View animView = guideView.findViewById(R.id.fx_finger);
        if (animView != null) {
            // The finger moves from 0 down to 80 dp in 600 ms with deceleration, then from 80 dp
            // up to -44 dp in 1000 ms. The two steps play in sequence, 1.6 s in all.
            float showY = ScreenUtils.dpToPx(facade.getActivity(), 80.0F);
            float hideY = -ScreenUtils.dpToPx(facade.getActivity(), 44.0F);
            ObjectAnimator animDown = ObjectAnimator.ofFloat(animView, "translationY", new float[]{0, showY});
            animDown.setInterpolator(new DecelerateInterpolator());
            animDown.setDuration(600);

            ObjectAnimator animUp = ObjectAnimator.ofFloat(animView, "translationY", new float[]{showY, hideY});
            animUp.setInterpolator(new AccelerateDecelerateInterpolator());
            animUp.setDuration(1000);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animDown, animUp);
        }
        return animatorSet;
    }
}
