package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * The follow tip of a player page: after the viewer has watched a video of someone they do not
 * follow, a bubble invites them to follow the author; a tap follows, otherwise it goes away by
 * itself. It hides when the page changes opus or is hidden.
 */
public class AutoPlayDelegate implements PlayerCallback {

    private static final long SHOW_DURATION_MS = 4000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup rootView;
    private TextView tipView;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideTip();
        }
    };

    public AutoPlayDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view) {
        if (view instanceof ViewGroup) {
            rootView = (ViewGroup) view;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public void showFollowTip(final OpusInfo opusInfo) {
        if (rootView == null || opusInfo == null || activity.isFinishing()) {
            return;
        }
        hideTip();
        tipView = new TextView(activity);
        String name = TextUtils.isEmpty(opusInfo.getNick_name()) ? "TA" : "@" + opusInfo.getNick_name();
        tipView.setText("喜欢就关注" + name + "吧");
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipView.setPadding(dp(14), dp(8), dp(14), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(200, 255, 64, 129));
        background.setCornerRadius(dp(18));
        tipView.setBackground(background);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.check()) {
                    FollowManager.follow(activity, opusInfo.getUser_id(), true);
                }
                hideTip();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(120);
        rootView.addView(tipView, lp);
        handler.postDelayed(hideRunnable, SHOW_DURATION_MS);
    }

    public void hideTip() {
        handler.removeCallbacks(hideRunnable);
        if (tipView != null && tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipView = null;
    }

    @Override
    public void onReset() {
        hideTip();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling) {
        if (!isVisibleToUser) {
            hideTip();
        }
    }

    @Override
    public void onDestroy() {
        hideTip();
    }
}
