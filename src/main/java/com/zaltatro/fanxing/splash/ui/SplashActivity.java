/*
 * Launch screen that gets privacy consent and base permissions, then after a short delay opens or
 * routes to the main frame. onCreate closes at once when it is not its task's root and receives a
 * launcher or VIEW intent without the extra bundle. Otherwise checkPrivacyThenStart leads to
 * startSplashFlow and then loadSplashAd, which starts the sessions, reads the cached splash entity
 * and posts a delayed message. SplashHandler turns that message into goMainUi unless the activity
 * is gone or finishing. goMainUi either hands the bundle's action to PageRouter, when the main
 * frame is alive and the task need not be cleared, or starts MainFrameActivity with the bundle and
 * the cached entity. Refusing consent or permissions kills the process.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.login2.ActiveSessionManager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.manager.SplashAdManager;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AbsFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.privacy.PrivacyDialog;
import com.notch.util.NotchUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends AbsFragmentActivity {

    private static final String TAG = "SplashActivity";

    /**
     * 启动页跳转到主页面前的延时时间
     */
    static private long splashDelay = 300L;

    /**
     * Holds the activity only weakly; see SplashHandler.
     */
    private SplashHandler handler = new SplashHandler(this);
    private static final int SPLASH_WHAT = 10001;

    /**
     * Filled by goMainUi from the extra bundle, and read in onActivityResult to choose a message
     * category.
     */
    String action = "";

    private ImageView splashBg;
    private SvSplashImageEntity splashEntity;

    private boolean transparentSplash = false;
    private boolean shouldRequestAd = false;
    /**
     * Set by the first permission callback; onResume then checks the permissions again.
     */
    private boolean needPermissionRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent only when the intent asks for it, the main frame is alive and the SDK level
        // is below 26; clearing the window background lets the existing screens show through.
        transparentSplash = isTransparentSplash() && ScreenUtils.getSdkLevel() < 26;
        if (transparentSplash)
            getWindow().getDecorView().setBackground(null);
        // When another activity lies beneath this one in the task, a launcher intent or any VIEW
        // intent without the extra bundle just closes this screen.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            boolean isMainAction = TextUtils.equals(action, Intent.ACTION_VIEW)
                    || (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(action,
                    Intent.ACTION_MAIN));

            if (isMainAction && mainIntent.getBundleExtra("extra_datas") == null) {
                finish();
                return;
            }
        }
        NotchUtils.adaptNotch(this);
        setContentView(R.layout.dk_splash_activity);
        splashBg = (ImageView) findViewById(R.id.sv_splash_bg);
        if (transparentSplash) {
            splashBg.setVisibility(View.GONE);
        }

        // 返回值未使用
        if (!ActiveSessionManager.isFirstActive(this)) {

        } else {

        }

        // Bundle为空表示首次创建，此时请求新的广告图
        if (savedInstanceState == null) {
            shouldRequestAd = true;
        }

        if (Logger.debug) {
            ToastUtils2.showTextToastWithGravity(AppGlobal.getApplication(), "当前为Debug包", Gravity.CENTER);

            // Posted to the view so that the notch height is read after the view is attached.
            splashBg.post(new Runnable() {
                @Override
                public void run() {
                    int notchInHeight = NotchUtils.getNotchHeight(SplashActivity.this);
                    Logger.log("notchInHeight = " + notchInHeight);
                }
            });
        }

        // Runs after the layout is set, so the privacy dialog appears over the splash image.
        checkPrivacyThenStart();
    }

    /**
     * The delay starts before the new ad request, so the request never holds up navigation;
     * splashEntity is read before the message fires, so goMainUi forwards whatever cache exists at
     * this point, and this activity does not read the new request's result.
     */
    private void loadSplashAd(boolean isRequestNewAdImage) {
        markSplashShown();
        ActiveSessionManager.start();
        // A user who was logged in at the last run is logged in again with the saved token.
        UserLoginManager.login(getApplicationContext(), null);
        splashEntity = SplashAdManager.getInstance().getCachedSplash(getSelf());
        // The delay is 300 ms normally, or 0 once onResume has taken the permission-retry path
        // with permissions still missing.
        handler.sendEmptyMessageDelayed(SPLASH_WHAT, splashDelay);
        if (isRequestNewAdImage) {
            SplashAdManager.requestNewAdImage(getApplicationContext());
        }
    }

    /**
     * Sets a process-wide flag; the check only avoids rewriting it.
     */
    private void markSplashShown() {
        if (!BaseCommonApplication.initialized) {
            BaseCommonApplication.initialized = true;
        }
    }

    /**
     * 检查隐私政策，开始执行启动流程
     */
    private void checkPrivacyThenStart() {
        if (PrivacyDialog.isAgreed(false)) {
            startSplashFlow();
        } else {
            PrivacyDialog.show(this, new DialogUtils.DialogCallback() {
                @Override
                public void onAgree(DialogInterface dialog) {
                    startSplashFlow();
                }

                @Override
                public void onDisagree(DialogInterface dialog) {
                    killApp();
                }
            });
        }
    }

    private void startSplashFlow() {
        if (PermissionUtils.hasBasePermissions(this)) {
            loadSplashAd(shouldRequestAd);
        } else {
            // The first callback only sets needPermissionRetry, deferring the load to onResume;
            // the second loads at once; the dialog button kills the process.
            PermissionUtils.requestPermissionsWithRationale(this, new Runnable() {
                @Override
                public void run() {
                    needPermissionRetry = true;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    loadSplashAd(shouldRequestAd);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    killApp();
                }
            });
        }
    }

    private void killApp() {
        // Ends the process directly, without finishing any activities first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * mainFrameActivity 已经存在并且要求透明启动页时，则透明启动页
     */
    private boolean isTransparentSplash() {
        Bundle datas = getIntent().getBundleExtra("extra_datas");
        boolean transparent = false;
        if (datas != null) {
            transparent = datas.getBoolean("extra_show_transparent_splash", false);
        }
        return (transparent && MainFrameActivity.mainFrameAlive);
    }

    /**
     * Timestamp for the log lines in goMainUi and onDestroy; it is 0 until goMainUi sets it.
     */
    long startTime;

    @Override
    protected void onResume() {
        super.onResume();
        // With permissions now granted, the normal load runs; otherwise the delay drops to 0 and a
        // required-permission prompt is shown whose button kills the process.
        if (needPermissionRetry) {
            if (PermissionUtils.hasBasePermissions(this)) {
                loadSplashAd(shouldRequestAd);
            } else {
                splashDelay = 0L;

                PermissionUtils.requireBasePermissions(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        killApp();
                    }
                });
            }
        }
        Logger.logWithTag(TAG, "onResume");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.logWithTag(TAG, "splash onDestroy: " + (System.currentTimeMillis() - startTime));
    }

    private void goMainUi() {
        // Clears any pending navigation message, so a direct call is not followed by a second
        // navigation.
        handler.removeMessages(SPLASH_WHAT);
        // 根据action 跳转别的页面
        boolean mainFrameActivityExist = MainFrameActivity.mainFrameAlive;
        Bundle datas = getIntent().getBundleExtra("extra_datas");
        // Defaults to true, so without the extra bundle MainFrameActivity is always started
        // afresh.
        boolean cleanTask = true;
        if (datas != null) {
            cleanTask = datas.getBoolean("extra_clean_task", true);
            action = datas.getString("extra_action");
        }
        // 根据现有的页面栈 和 是否要清除 启动
        if (mainFrameActivityExist && !cleanTask) {
            // PageRouter reports whether the splash should close after routing.
            boolean finishActivity = PageRouter.handleOpenAction(this, action, datas);
            if (finishActivity) {
                finish();
            }
        } else {
            Intent intent = new Intent(this, MainFrameActivity.class);
            if (datas != null) {
                intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
                intent.putExtra("extra_datas", datas);
            }
            if (splashEntity != null) {
                intent.putExtra("KEY_SPLASH_INFO", splashEntity);
            }
            startTime = System.currentTimeMillis();
            // CLEAR_TOP brings an existing MainFrameActivity in the task to the top and removes
            // the activities above it; NO_ANIMATION suppresses the default transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        Logger.logWithTag(TAG, "goMainUi: " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        super.finish();
        // A transparent splash closes without the splash transition, so the screens underneath
        // appear unchanged.
        if (!transparentSplash)
            overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 100, a logged-in user whose action is one of the message actions is opened
        // on the matching category (for example, the fans action gives 2); the splash closes
        // either way.
        if (requestCode == 100) {
            if (UserSession.isLoggedIn()) {
                int from = -1;
                if ("action_open_message_praise".equals(action)) {
                    from = 0;
                } else if ("action_open_message_fans".equals(action)) {
                    from = 2;
                } else if ("action_open_message_comment".equals(action)) {
                    from = 1;
                } else if ("action_open_message_mine".equals(action)) {
                    from = 7;
                } else if ("action_open_message_costar_assistant".equals(action)) {
                    from = 3;
                } else if ("action_open_message_dk_assistant".equals(action)) {
                    from = 4;
                }
                if (from >= 0) {
                    PageRouter.openMsgCategory(this, from);
                }
            }
            finish();
        }
    }

    /**
     * Holds the activity weakly, so a pending delayed message never keeps a destroyed activity
     * alive; messages arriving after it is gone or finishing are dropped.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            SplashActivity splashActivity = activityRef.get();
            if (splashActivity == null || splashActivity.isFinishing()) {
                return;
            }
            switch (what) {
                case SPLASH_WHAT:
                    splashActivity.goMainUi();
                    break;
            }
        }
    }
}
