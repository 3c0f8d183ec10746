/*
 * Settings screen that shows rows depending on login state, handles their clicks, and displays the
 * app's cache size. Cache size is computed on a background HandlerThread through CacheHandler,
 * which posts to ActivityHandler on the main thread to update the label. onCreate must run
 * initViews before updateLoginState and must create both handlers before onResume queues the first
 * count. onDestroy drops pending messages on both handlers and quits the worker thread. On logout,
 * the jumpToMain flag read from the launching Intent decides whether the main frame is brought
 * back.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.fanxing.common.cache.CacheUtils;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.config.ProtocolUrls;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.me.support.UpdateHelper;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import java.lang.ref.WeakReference;

public class SettingMainActivity extends BaseUIActivity implements View.OnClickListener {
    private View loginStateLine;
    private View loginStateDivider;
    private TextView loginStateText;
    private View adminInfoView;
    private View adminAccountView;
    private TextView cacheSizeText;
    /**
     * Element 1 holds the cache size that is shown. The field stays null until the worker's first
     * count, so refreshCacheSize does nothing before then. It is written on the worker thread and
     * read on the main thread.
     */
    private long[] cacheSizes;
    private ActivityHandler uiHandler;
    private CacheHandler workerHandler;
    protected HandlerThread workerThread;
    /**
     * Defaults to true. When false, confirming logout first brings MainFrameActivity to the front
     * before this screen finishes.
     */
    private boolean jumpToMain = true;
    private int fromSource = -1;

    /**
     * The boolean is stored under the same key that loadIntentExtras reads back.
     */
    public static void start(Context context, boolean jump) {
        Intent intent = new Intent(context, SettingMainActivity.class);
        intent.putExtra("extra_jump_main", jump);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.applyWindowStyle(self().getWindow());
        // Runs on every resume, so the rows reflect a login made on a screen opened from here.
        updateLoginState((UserSession.isLoggedIn()));
        if (workerHandler != null) {
            // Any pending count is removed before a new one is sent, so repeated resumes leave at
            // most one count queued.
            workerHandler.removeMessages(CacheHandler.COUNT_CACHE_SIZE);
            workerHandler.sendEmptyMessage(CacheHandler.COUNT_CACHE_SIZE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.fx_setting_main);
        initViews();
        loadIntentExtras();
        updateLoginState((UserSession.isLoggedIn()));
        // The no-argument Handler binds to the calling thread's Looper. Because onCreate runs on
        // the main thread, UI updates land there.
        uiHandler = new ActivityHandler(this);
        // getCacheLooper starts the worker thread on first use. Count messages handled here run
        // off the main thread.
        workerHandler = new CacheHandler(getCacheLooper());
        UpdateHelper.checkUpdate(this);
        StatisticsReporter.onEvent("dk_setting_click_success");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both queues stops an already-queued count or refresh from running after
        // destroy. quit then ends the worker looper.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (workerHandler != null)
            workerHandler.removeCallbacksAndMessages(null);
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    public void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key keeps the default of true. If there are no extras at all, both fields
            // keep their initial values.
            jumpToMain = extras.getBoolean("extra_jump_main", true);
            fromSource = extras.getInt("KEY_FROM_SOURCE", -1);
        }
    }

    public void initViews() {
        TextView textViewVersion = (TextView) findView(R.id.sv_app_version_tv);
        textViewVersion.setText("示例应用 V" + ScreenUtils.getVersionName(self()));
        textViewVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        adminInfoView = findView(R.id.sv_id_settings_admin_info);
        adminInfoView.setOnClickListener(this);
        adminAccountView = findView(R.id.sv_id_settings_admin_account);
        adminAccountView.setOnClickListener(this);
        findViewAndListen(R.id.fx_id_settings_about, this);
        findViewAndListen(R.id.fx_id_settings_feedback, this);
        findViewAndListen(R.id.sv_id_settings_clear_cache, this);
        findViewAndListen(R.id.fx_id_settings_user_agreement, this);
        findViewAndListen(R.id.fx_id_settings_user_privacy, this);
        findViewAndListen(R.id.sv_id_settings_login_action_btn, this);
        loginStateText = (TextView) findView(R.id.sv_id_settings_login_state_tv);
        loginStateLine = findView(R.id.sv_id_settings_login_state_line);
        loginStateDivider = findView(R.id.sv_id_settings_login_state_divider);
        cacheSizeText = (TextView) findView(R.id.sv_settings_cache_file_size_tv);
    }

    /**
     * Needs initViews to have run first, since it dereferences the found views. Logged in shows
     * the line, divider, info and account rows and the logout label. Logged out hides those rows
     * and shows the login label.
     */
    private void updateLoginState(boolean login) {
        loginStateLine.setVisibility(login ? View.VISIBLE : View.GONE);
        loginStateDivider.setVisibility(login ? View.VISIBLE : View.GONE);
        adminInfoView.setVisibility(login ? View.VISIBLE : View.GONE);
        adminAccountView.setVisibility(!login ? View.GONE : View.VISIBLE);
        loginStateText.setText(login ? R.string.sv_admin_logout_text : R.string.sv_admin_immediately_login_text);
    }

    /**
     * Runs on the main thread through ActivityHandler, so the draft folder size is measured
     * synchronously here. Example: cacheSizes[1] = 1048576 and a logged-in draft size of 524288
     * give 1572864, which is passed to formatFileSize. When logged out, only cacheSizes[1] is
     * shown.
     */
    private void refreshCacheSize() {
        if (cacheSizes != null) {
            long textCacheSize = 0;
            if (UserSession.isLoggedIn()) {
                textCacheSize = CacheUtils.getDirSize(DraftManager.getInstance().getDraftFolder())[1];
            }
            long cacheSize = cacheSizes[1] + textCacheSize;
            cacheSizeText.setText(StringUtils.formatFileSize(cacheSize));
        }
    }

    private void showLogoutDialog() {
        // Confirming cancels the dialog, logs out, optionally reopens the main frame, then
        // finishes this screen. Cancelling leaves everything unchanged.
        DialogUtils.showDialog(this, "提示", "您确定要退出当前账号吗?", "确定", "再看看", new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.cancel();
                UserLoginManager.logout(self());
                if (!jumpToMain) {
                    Intent intent = new Intent(self(), MainFrameActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainFrameActivity and removes
                    // the activities above it. The extra selects tab id 1.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("main_tabhost_fragment_id", 1);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onClick(View widget) {
        // When the check returns false, the click is dropped entirely.
        if (!LoginChecker.canClick()) {
            return;
        }
        int id = widget.getId();
        if (id == R.id.sv_id_settings_admin_info) {
            final boolean login = UserSession.isLoggedIn();
            if (login) {
                PageRouter.openUpdateUserInfo(self());
                StatisticsReporter.onEvent("dk_setting_edit_user_click_success");
            } else {
                PageRouter.startLogin(self());
                // The rows are kept in the logged-out layout. onResume updates them once the user
                // comes back from the login screen.
                updateLoginState(false);
            }
        } else if (id == R.id.sv_id_settings_admin_account) {
            final boolean login = UserSession.isLoggedIn();
            if (login) {
                openActivity(SettingAdminAccountActivity.class);
            } else {
                openActivity(SVMainLoginActivity.class);
                updateLoginState(false);
            }
        } else if (id == R.id.fx_id_settings_about) {
            openActivity(SettingAboutActivity.class);
            StatisticsReporter.onEvent("dk_setting_about_click_success");
        } else if (id == R.id.fx_id_settings_feedback) {
            PageRouter.openFeedback(this);
        } else if (id == R.id.sv_id_settings_login_action_btn) {
            if (UserSession.isLoggedIn()) {
                showLogoutDialog();
            } else {
                openActivity(SVMainLoginActivity.class);
                StatisticsReporter.onEventWithValue("dk_login_expose", "1");
            }
        } else if (id == R.id.sv_id_settings_clear_cache) {
            // Cache clearing is delegated to AppCacheFragment with a null second argument.
            AppCacheFragment.show(this, null);
        } else if (id == R.id.fx_id_settings_user_agreement) {
            PageRouter.openBrowserWithMore(this, ProtocolUrls.getUserProtocolUrl(), false);
            StatisticsReporter.onEvent("dk_setting_user_protocol_click_success");
        } else if (id == R.id.fx_id_settings_user_privacy) {
            PageRouter.openBrowserWithMore(this, ProtocolUrls.getUserPrivacyUrl(), false);
            StatisticsReporter.onEvent("dk_setting_private_protocol_click_success");
        }

    }


    /**
     * Starts the given activity with a bare Intent that carries no extras or flags.
     */
    private void openActivity(Class activityClass) {
        Intent i = new Intent(this, activityClass);
        startActivity(i);
    }

    @Override
    public void onUserLogin() {
        super.onUserLogin();
    }

    /**
     * Creates and starts the thread only on the first call. getLooper blocks until that thread has
     * prepared its Looper, so the returned value is never from an unstarted thread.
     */
    public Looper getCacheLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread(BaseUIActivity.class.getName(), getCacheThreadPriority());
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    /**
     * Subclasses can override this to run the cache thread at a different priority.
     */
    protected int getCacheThreadPriority() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    /**
     * Inner handler bound to the worker Looper. It writes the activity's cacheSizes field and
     * notifies uiHandler. Its codes 3 and 4 are separate from ActivityHandler's 1 and 2, and each
     * handler reads only its own codes.
     */
    private class CacheHandler extends Handler {
        final static int COUNT_CACHE_SIZE = 3;
        final static int CLEAR_CACHE = 4;

        public CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_CACHE_SIZE: {
                    cacheSizes = CacheUtils.getCacheSize();
                    // Collapses any refresh that is still queued into the one sent now.
                    uiHandler.removeMessages(ActivityHandler.COUNT_CACHE_SIZE);
                    uiHandler.sendEmptyMessage(ActivityHandler.COUNT_CACHE_SIZE);
                }
                break;
                case CLEAR_CACHE: {
                    CacheUtils.clearCache();
                    // A zeroed two-element array makes the next refresh show zero cache, plus
                    // drafts when logged in.
                    cacheSizes = new long[2];
                    uiHandler.sendEmptyMessage(ActivityHandler.CLEAR_CACHE);
                }
                break;
            }
        }
    }

    /**
     * Static, and holds the activity weakly, so queued messages do not keep a destroyed screen
     * alive. A message is ignored once the activity is collected or finishing.
     */
    private static class ActivityHandler extends Handler {
        final static int CLEAR_CACHE = 1;
        final static int COUNT_CACHE_SIZE = 2;
        private WeakReference<SettingMainActivity> activityRef;

        public ActivityHandler(SettingMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingMainActivity activity;
            if (activityRef != null && (activity = activityRef.get()) != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case COUNT_CACHE_SIZE:
                        activity.refreshCacheSize();
                        break;
                    case CLEAR_CACHE:
                        // After a clear, a toast is shown and the label is refreshed from the
                        // zeroed sizes.
                        ToastUtils2.makeTextToast(activity, "缓存已清除");
                        activity.refreshCacheSize();
                        break;
                }
            }
        }
    }

}
