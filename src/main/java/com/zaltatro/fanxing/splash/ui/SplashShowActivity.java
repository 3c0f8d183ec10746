/*
 * Displays a cached splash ad with a countdown skip button, then closes and posts a
 * SplashFinishEvent. start passes the entity under "KEY_SPLASH_INFO"; onCreate arms a one-second
 * fallback timeout and then tries to decode the entity's local image file at screen size. On
 * success it cancels that timeout and posts a runnable that shows the ad, adds the skip button and
 * arms a three-second timeout. The timeout, the skip button and an ad tap all exit through
 * finishSplash, but skip and ad tap act only when LoginChecker.checkLogin returns true. The back
 * key is swallowed while the ad is showing.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.slidingmenu.CustomViewAbove;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.notch.util.NotchUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashShowActivity extends BaseUIActivity {

    private Fx3SplashView splashView;
    private ProgressTextView skipView;
    private SvSplashImageEntity splashEntity;
    private Handler handler;
    /**
     * True from the moment the ad is shown until finishSplash or onDestroy; it gates the back key.
     */
    private boolean adShown;

    public static void start(Context context, SvSplashImageEntity splashEntity) {
        Intent intent = new Intent(context, SplashShowActivity.class);
        intent.putExtra("KEY_SPLASH_INFO", splashEntity);
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomViewAbove.register(this);
        splashEntity = getIntent().getParcelableExtra("KEY_SPLASH_INFO");
        // finish does not end onCreate, so the layout is still set; showCachedImage returns false
        // for a null entity, so nothing is shown.
        if (splashEntity == null) {
            finish();
        }
        NotchUtils.adaptNotch(this);
        setContentView(R.layout.fx3_splash_ad_layout);

        splashView = (Fx3SplashView) findViewById(R.id.splash_view);
        handler = new Handler(getMainLooper());
        // Fallback that closes the screen after one second if no image gets shown.
        handler.postDelayed(timeoutRunnable, 1000);
        adShown = false;
        boolean success = showCachedImage();
        if (success) {
            StatisticsReporter.report("dk_splashscreen_show", "" + splashEntity.action_id);
        }
    }

    private boolean showCachedImage() {

        if (splashEntity != null) {
            File cachedImageFile = null;
            String filePath = splashEntity.localFilePath;
            if (!TextUtils.isEmpty(filePath)) {
                cachedImageFile = new File(filePath);
            }
            if (cachedImageFile != null && cachedImageFile.exists()) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                final Bitmap bitmap = BitmapUtil.decodeSampled(cachedImageFile.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
                if (bitmap != null) {
                    // The fallback is removed before the show is posted, so it cannot close the
                    // screen in between.
                    handler.removeCallbacks(timeoutRunnable);
                    // A delay of 0 still queues the runnable, so it runs on the main looper after
                    // onCreate returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            splashView.setImageEntity(splashEntity);
                            splashView.setVisibility(View.VISIBLE);
                            splashView.showAd(bitmap, false);
                            adShown = true;
                            splashView.setOnAdCliclListener(new Fx3SplashView.OnAdClickListener() {
                                @Override
                                public void onAdClick(View view, SvSplashImageEntity entity) {
                                    // When checkLogin returns false nothing happens: the ad stays
                                    // and the three-second timeout still runs.
                                    boolean login = LoginChecker.checkLogin();
                                    if (login) {
                                        enterAd(entity);
                                        handler.removeCallbacks(timeoutRunnable);
                                        finishSplash();
                                    }
                                }
                            });

                            addSkipButton();

                            // Matches the three-second ring in ProgressTextView, so the ring
                            // empties as the timeout fires.
                            handler.postDelayed(timeoutRunnable, 3000);
                        }
                    }, 0);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The text size is given in pixels converted from 14 dp, so it does not follow the user's font
     * scale.
     */
    private void addSkipButton() {

        skipView = new ProgressTextView(this);
        skipView.setWidth(ScreenUtils.dpToPx(this, 42));
        skipView.setHeight(ScreenUtils.dpToPx(this, 42));
        skipView.setBackgroundResource(R.drawable.fx_bg_btn_skip);
        skipView.setGravity(Gravity.CENTER);
        skipView.setText("跳过");
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(this, 14));
        skipView.setPadding(0, 0, 0, 0);
        skipView.setTextColor(getResources().getColor(R.color.dk_white));
        skipView.start();

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean login = LoginChecker.checkLogin();
                if (login) {
                    handler.removeCallbacks(timeoutRunnable);
                    finishSplash();
                    StatisticsReporter.report("dk_splashscreen_click_skip", "" + splashEntity.action_id);
                }

            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // The top margin is 42 dp when the status bar has a height and 22 dp otherwise; the right
        // margin is 11 dp, and the gravity places the button at the top right.
        params.setMargins(0, statusBarHeight > 0 ? ScreenUtils.dpToPx(this, 42) : ScreenUtils.dpToPx(this, 22),
                ScreenUtils.dpToPx(this, 11), 0);
        addContentView(skipView, params);

    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the run when skip or an ad tap has already finished the activity.
            if (isFinishing()) {
                return;
            }
            finishSplash();
        }
    };

    private void enterAd(SvSplashImageEntity entity) {
        PageRouter.handleSplashJump(this, entity);
        if (entity != null) {
            StatisticsReporter.report("dk_splashscreen_click_enter", "" + entity.action_id);
        }
    }

    /**
     * Nulling both views makes a repeated call skip the hide and stop steps; the activity finishes
     * before the event is posted.
     */
    private void finishSplash() {

        if (splashView != null) {
            adShown = false;
            splashView.hideAd();
            splashView = null;
        }
        if(skipView != null){
            skipView.setVisibility(View.GONE);
            skipView.stop();
            skipView = null;
        }

        finish();
        EventBus.getDefault().post(new SplashFinishEvent());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
    }

    @Override
    protected void onDestroy() {
        adShown = false;
        if (handler != null) {
            // Removes both the pending timeout and a not-yet-run show runnable, so neither runs
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }

    @Override
    protected boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        //广告状态下屏蔽返回键的响应
        if (keyCode == KeyEvent.KEYCODE_BACK && adShown) {
            return true;
        }
        return super.onKeyDownIntercept(keyCode, event);
    }

    @Override
    protected void onSlideFinished() {
        super.onSlideFinished();
        overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
    }
}
