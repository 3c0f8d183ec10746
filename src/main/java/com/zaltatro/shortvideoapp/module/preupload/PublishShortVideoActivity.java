/*
 * Hosts the video edit and publish screen. onCreate runs three guards in turn and finishes the
 * activity if any of them fails: the app-wide activity count, the storage-read permission, and
 * whether a RecordSession can be loaded. Once all three pass, it lays out the view, builds a
 * delegate and presenter, and reports a show event. The presenter then receives the page-ready
 * signal, activity results and the session to save. Volume keys, back presses and two event types
 * are handled here as well.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.EditContract;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerWrapper;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.publish.SvPreviewEditDelegate;
import com.zaltatro.fanxing.shortvideo.preview.SvPreviewEditPresenter;
import com.zaltatro.fanxing.shortvideo.event.ExitEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.notch.util.NotchUtils;

/**
 * 功能说明: 发布界面-Activity
 */
public class PublishShortVideoActivity extends BaseActivity {
    /**
     * Stays null when onCreate returns early, which is why every later use of it is null-checked.
     */
    private EditContract.PanelListener presenter;
    private SvPreviewEditDelegate publishView;
    private View rootView;

    public static void start(Context context) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        context.startActivity(intent);
    }

    public static void startWithBundle(Context context, Bundle bundle){
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flag on every destroy, including the early-finish paths in onCreate.
        SessionManager.launching = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app-wide activity count is at most one, this screen is replaced by the splash
        // activity and nothing else is set up.
        if (AppGlobal.getActivityCount() <= 1) {
            RecordManagerWrapper.startSplashActivity(this);
            finish();
            return;
        }

        // The permission is only checked here, never requested. Without it the activity closes at
        // once.
        if (!PermissionRequest.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session is loaded before initController, so in the restore path SessionManager
        // already holds the restored session when the presenter is built.
        RecordSession session = loadSession(savedInstanceState);
        if (session == null) {
            finish();
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        NotchUtils.fitNotch(this);
        setContentView(R.layout.fx_sv_publish_activity);

        rootView = findView(R.id.fx_sv_publish_root);
        // Must run after setContentView, because the padding step looks up the status-bar view
        // inside this root.
        applyNotchPadding(rootView);
        initController(savedInstanceState);
        // The default show event is replaced when the session comes from the chuanchuan recording
        // flow.
        String event = "dk_video_editor_show";
        if(session.isForChuanchuanRecord()){
            //来自传唱录制的事件上报
            event = "dk_lv_video_page_show";
        }
        StatisticsReporter.onEvent(event);
    }

    /**
     * Only acts on notched devices. The work is posted to the root so that the status-bar
     * placeholder's layout params exist when its height is set to the notch height.
     */
    private void applyNotchPadding(View root) {
        if (NotchUtils.hasNotch((Context) this)) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (root != null) {
                        View statusView = root.findViewById(R.id.sv_status_bar);
                        ViewGroup.LayoutParams params = statusView.getLayoutParams();
                        params.height =  NotchUtils.getNotchHeight(self());
                        statusView.setLayoutParams(params);
                    }

                }
            });

        }
    }

    public View getRootView() {
        return rootView;
    }

    private void initController(Bundle savedInstanceState) {
        publishView = new SvPreviewEditDelegate(this);
        presenter = new SvPreviewEditPresenter(publishView, savedInstanceState, getIntent());
        addDelegate(publishView);
    }

    @Override
    protected void onSlideReady() {
        // presenter is null when onCreate returned early.
        if (presenter != null) {
            presenter.onPageReady();
        }
    }

    @Override
    protected void initSlidingMenu() {
        super.initSlidingMenu();
        setSlidingEnabled(false);
    }

    /**
     * Prefers the session saved in the bundle under the key that onSaveInstanceState writes.
     * Otherwise it fetches the session from SessionManager by the key_src intent extra, which
     * defaults to 4.
     */
    private RecordSession loadSession(Bundle savedInstanceState) {
        RecordSession session = null;
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_PUBLISH");
            // A session with music but no DJ entity gets one rebuilt from its audio path, beats,
            // chords and tonality.
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity djEntity = new AudioDJEntity();
                djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(),
                        session.getAudioTonality());
                session.setDJEntity(djEntity);
            }
            // Pushes the restored session back into SessionManager. This runs even when the bundle
            // held no session.
            SessionManager.getInstance().updateSession(session);
        } else {
            int src = getIntent().getIntExtra("key_src", 4);
            session = SessionManager.getInstance().getSession(src);
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity djEntity = new AudioDJEntity();
                djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(),
                        session.getAudioTonality());
                session.setDJEntity(djEntity);
            }
        }
        return session;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            // Uses the same key that loadSession reads, so a recreated activity gets the
            // presenter's current session back.
            outState.putParcelable("KEY_SAVE_SESSION_PUBLISH", presenter.getSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press only does whatever the controller's handleBack
        // does.
        if(getController() != null){
            getController().handleBack();
        }
    }

    @Override
    protected boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        // Volume up and down change the music stream with the system volume UI and return true.
        // Every other key goes to the base class.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean intercept = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Logger.debug("PublishShortVideoActivity", "KEYCODE_VOLUME_UP");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("PublishShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                intercept = super.onKeyDownIntercept(keyCode, event);
                break;
        }
        return intercept;
    }

    /**
     * Saves the current draft before finishing on an exit event.
     */
    public void onEventMainThread(ExitEvent event) {
        SessionManager.getInstance().saveDraftNow();
        finish();
    }

    /**
     * Receiving a MaterialPlayParam closes this screen.
     */
    public void onEventMainThread(MaterialPlayParam param){
        finish();
    }
}
