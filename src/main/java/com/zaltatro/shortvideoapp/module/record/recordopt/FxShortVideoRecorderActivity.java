/*
 * Hosts the short-video recording screen and supplies the static entry points that start it. Each
 * entry point waits for resources and for camera/recording permission, then launchRecorder posts
 * an ExitEvent, records the topic with SongSelectManager and starts this activity with only the
 * non-null extras and FLAG_ACTIVITY_CLEAR_TOP. onCreate finishes at once in three cases; otherwise
 * it sets up the window, builds the SvRecordMainViewDelegate and a RecordPresenter over it, and
 * resets the upload manager. Recorder setup waits for onSlideReady. Back presses and activity
 * results are passed on, and several EventBus events close the screen.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerWrapper;
import com.zaltatro.fanxing.shortvideo.event.ExitEvent;
import com.zaltatro.fanxing.shortvideo.notify.RecordCloseEvent;
import com.zaltatro.fanxing.shortvideo.publish.SvPreviewEditDelegate;
import com.zaltatro.fanxing.shortvideo.song.manager.SongSelectManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.SvRecordMainViewDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.state.MaterialItemHolder;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.notch.util.NotchUtils;

import de.greenrobot.event.EventBus;

public class FxShortVideoRecorderActivity extends BaseActivity {

    private View rootView;
    /**
     * Set only when onCreate gets past its early-exit checks, which is why onSlideReady and
     * onActivityResult test it for null.
     */
    private RecordPresenter pageController;
    private SvRecordMainViewDelegate recorder;

    /**
     * Goes through the resource and permission gating in launchWithAudioCheck; the recorder opens
     * only from the granted-permission path.
     */
    public static void start(Context context, VideoTopicExtraInfoEntity topic, AudioEntity audio,
                             SVMultiShowData svMultiShowData, AudioSegementEntity audioSegementEntity) {
        launchWithAudioCheck(context, topic, audio, svMultiShowData, audioSegementEntity);
    }

    /**
     * Unlike start, this path skips the stored permission flag and always asks
     * checkCameraAndRecordPermissions, after resources load. A from of 7 reports a direct-record
     * event; any other value is sent as a string parameter, for example "3".
     */
    public static void startFromAudioTab(final Context context, final int from, final VideoTopicExtraInfoEntity topic, final AudioEntity audio,
                                         final SVMultiShowData svMultiShowData) {
        PermissionUtils.ensureResourcesLoaded(context, new Runnable() {
            @Override
            public void run() {
                PermissionUtils.checkCameraAndRecordPermissions(context, new Runnable() {
                    @Override
                    public void run() {
                        launchRecorder(context, topic, audio, svMultiShowData, null);
                        if (from == 7) {
                            StatisticsReporter.onEvent("dk_audio_tab_record_direct_success");
                        } else {
                            StatisticsReporter.onEventWithParam("dk_audio_tab_music_record_enter", "" + from);
                        }
                    }
                });
            }
        });
    }

    /**
     * For a beat-point audio tab, isDynamicResourceReady is called and the permission check
     * follows right away. Any other case waits for the ensureResourcesLoaded callback before
     * checking permissions.
     */
    private static void launchWithAudioCheck(final Context context, final VideoTopicExtraInfoEntity topic, final AudioEntity audio,
                                             final SVMultiShowData svMultiShowData, final AudioSegementEntity audioSegementEntity) {
        if (audio != null && audio.isBeatPointTab) {
            PermissionUtils.isDynamicResourceReady(context);
            checkPermissionsAndLaunch(context, topic, audio, svMultiShowData, audioSegementEntity);
        } else {
            PermissionUtils.ensureResourcesLoaded(context, new Runnable() {
                @Override
                public void run() {
                    checkPermissionsAndLaunch(context, topic, audio, svMultiShowData, audioSegementEntity);
                }
            });
        }
    }

    /**
     * The stored flag caches that all recording permissions were granted once. When it is set,
     * each of the four permissions is checked again on API 23+, so a permission revoked in
     * settings still triggers a new request.
     */
    private static void checkPermissionsAndLaunch(Context context, VideoTopicExtraInfoEntity topic, AudioEntity audio,
                                                  SVMultiShowData svMultiShowData, AudioSegementEntity audioSegementEntity) {
        String permissionKey = "has_record_permission_2";
        // 拍摄所需的权限列表
        final String[] mStoragePermission = {
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        };
        //是否有拍摄所需要权限
        boolean hasRecordPermission = (Boolean) SpUtils.get(context, permissionKey, Boolean.valueOf(false));
        if (!hasRecordPermission) {
            PermissionUtils.checkCameraAndRecordPermissions(context, new Runnable() {
                @Override
                public void run() {
                    SpUtils.put(context, permissionKey, Boolean.valueOf(true));
                    launchRecorder(context, topic, audio, svMultiShowData, audioSegementEntity);
                }
            });
        } else {
            boolean permissionReady = true;
            for (String permission : mStoragePermission) {
                // Below API 23 no permission is checked, so permissionReady stays true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Combining with &= means one denied permission makes the whole result false.
                    permissionReady &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
            }

            if (permissionReady) {
                launchRecorder(context, topic, audio, svMultiShowData, audioSegementEntity);
            } else {
                // Clears the flag before asking again, so if the request is never granted the next
                // launch takes the request path directly.
                SpUtils.put(context, permissionKey, Boolean.valueOf(false));
                PermissionUtils.checkCameraAndRecordPermissions(context, new Runnable() {
                    @Override
                    public void run() {
                        SpUtils.put(context, permissionKey, Boolean.valueOf(true));
                        launchRecorder(context, topic, audio, svMultiShowData, audioSegementEntity);
                    }
                });
            }
        }
    }

    /**
     * The ExitEvent goes out before the new intent starts; a recorder instance already registered
     * for it saves its draft and finishes.
     */
    private static void launchRecorder(Context context, VideoTopicExtraInfoEntity topic, AudioEntity audio,
                                       SVMultiShowData svMultiShowData, AudioSegementEntity audioSegementEntity) {
        EventBus.getDefault().post(new ExitEvent());
        SongSelectManager.getInstance().setTopic(topic);
        Intent starter = new Intent(context, FxShortVideoRecorderActivity.class);
        if (topic != null) {
            starter.putExtra("key_topic", topic);
        }
        if (audio != null) {
            starter.putExtra("key_video_audio_info", audio);
        }
        if (svMultiShowData != null) {
            starter.putExtra("multi_show_data", svMultiShowData);
        }

        // This extra is also what finish tests for, to send its back-click report.
        if (audioSegementEntity != null) {
            starter.putExtra("key_audio_segement_entity", audioSegementEntity);
            StatisticsReporter.onEvent("dk_lv_record_page_show");
        }

        // If an instance of this activity is already in the task, the activities above it are
        // cleared instead of stacking a second recorder.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        // Resetting this static flag on destroy lets a later launch go ahead.
        SessionManager.launching = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static exit flag is consumed here: this instance closes and the flag is cleared so
        // the next launch opens normally.
        if (SvPreviewEditDelegate.sExiting) {
            finish();
            SvPreviewEditDelegate.sExiting = false;
            return;
        }
        // A count of one or less means no other activity is open, for example when the system
        // recreates this screen alone. Control goes to the splash screen instead.
        if (AppGlobal.getActivityCount() <= 1) {
            RecordManagerWrapper.startSplashActivity(this);
            finish();
            return;
        }
        // Without storage permission the screen closes without asking; asking is left to the
        // static entry points.
        if (!PermissionUtils.hasStoragePermissions(this)) {
            finish();
            return;
        }

        // Keeps the display on for the whole recording session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        NotchUtils.enableNotchDisplay(this);
        setContentView(R.layout.sv_record_activity_opt);
        rootView = findViewById(R.id.fx_sv_recorder_root_layout);
        adjustNotchPadding(rootView);
        // The delegate is registered with the base activity before the presenter is built on it.
        recorder = new SvRecordMainViewDelegate(this);
        addDelegate(recorder);

        pageController = new RecordPresenter(recorder, savedInstanceState);
        // Any pending upload is cancelled, its view detached and its statsA counters reset, so a
        // new recording starts clean.
        VideoUploadManager.getInstance().cancelUpload();
        VideoUploadManager.getInstance().detachView();
        VideoUploadManager.getInstance().statsA.reset();
    }

    /**
     * Recorder setup runs here rather than in onCreate. It is skipped when onCreate exited early
     * and left pageController null.
     */
    @Override
    protected void onSlideReady() {
        if (pageController != null) {
            pageController.initRecorder();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug("FxShortVideoRecorderActivity", "onBackPressed");
        if (recorder != null) {
            recorder.onBackPressed();
        }
    }

    @Override
    protected void initSlidingMenu() {
        super.initSlidingMenu();
        // Turns sliding off after the base setup so the gesture cannot pull the recording screen
        // aside.
        setSlidingEnabled(false);
    }

    @Override
    public View getMenuView() {
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageController != null) {
            pageController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (this.getIntent().hasExtra("key_audio_segement_entity")) {
            StatsReporter.reportLvClipVideoUploadBackClick();
        }

    }

    /**
     * Posting the work defers it until the root view is attached, then sets the status-bar
     * placeholder to the notch height.
     */
    private void adjustNotchPadding(final View root) {
        if (NotchUtils.hasNotch(this)) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (root != null) {
                        View status_bar = root.findViewById(R.id.sv_status_bar);
                        ViewGroup.LayoutParams layoutParams = status_bar.getLayoutParams();
                        layoutParams.height = NotchUtils.getNotchHeight(self());
                        status_bar.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    //------------------------------监听---------------------------------
    public void onEventMainThread(ExitEvent event) {
        SessionManager.getInstance().saveDraftNow();
        finish();
    }

    /**
     * This and the two material events below close the screen without saving a draft.
     */
    public void onEventMainThread(RecordCloseEvent event) {
        finish();
    }

    public void onEventMainThread(MaterialPlayParam event) {
        finish();
    }

    public void onEventMainThread(MaterialItemHolder event) {
        finish();
    }

}
