/*
 * Opens the short-video recording screen and then builds and runs it. The static launch checks
 * effects support and record permission, posts a RecordEntryEvent and starts the recorder activity
 * with topic, audio and multi-show extras. onCreate turns away unsupported or unpermitted starts,
 * builds a RecordSession from the saved state or the intent, hands it to a RecordController and
 * adds the sub-features to it. Later lifecycle, back and save calls are forwarded to that
 * controller, which stays null when onCreate exits early.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.StatisticsHelper;
import com.zaltatro.fanxing.shortvideo.event.RecordEntryEvent;
import com.zaltatro.fanxing.shortvideo.controller.impl.NormalModeSubFuncImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.CountDownFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditBeautyFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.SenseArFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordCheckFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.LyricFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordFunc;
import com.zaltatro.fanxing.shortvideo.controller.SubFunc;
import com.zaltatro.fanxing.shortvideo.controller.RecordControllerBase;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.notice.ActivityFinishEvent;
import com.zaltatro.fanxing.shortvideo.config.RecorderFlags;
import com.zaltatro.fanxing.shortvideo.song.manager.TopicManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SVConfig;
import com.zaltatro.shortvideo.common.event.PermissionEvent;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicFunc;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;

import de.greenrobot.event.EventBus;

/**
 * 进入视频录制页面的入口。<br />
 * <br />
 * 调用方法：
 * {@link #launch(Context, int, VideoTopicExtraInfoEntity, AudioEntity, SVMultiShowData)}
 */

public class FxShortVideoRecorderActivity extends BaseActivity {

    /**
     * Stays null when onCreate returns before building it, which is why each forwarding callback
     * checks it.
     */
    private RecordControllerBase recordController;

    /**
     * 打开录制页面
     */
    private static void startRecordActivity(Context context, VideoTopicExtraInfoEntity topicInfo, AudioEntity audioEntity, SVMultiShowData svMultiShowData) {
        // Posted before starting, so an open instance handling RecordEntryEvent releases the
        // shared session and finishes.
        EventBus.getDefault().post(new RecordEntryEvent());
        if (topicInfo == null) {
            // Falls back to the topic held by TopicManager; if that is also null, no key_topic
            // extra is added.
            topicInfo = TopicManager.getInstance().getCurrentTopic();
        }
        // The target is the recorder class in the recordopt package, not this one. The extra keys
        // must match those read in restoreSession.
        Intent starter = new Intent(context, com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity.class);
        if (topicInfo != null) {
            starter.putExtra("key_topic", topicInfo);
        }
        if (audioEntity != null) {
            starter.putExtra("key_video_audio_info", audioEntity);// 录歌
        }
        if (svMultiShowData != null) {
            starter.putExtra("multi_show_data", svMultiShowData);
        }
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);

    }

    /**
     * 启动录制
     * @param context
     * @param from 进入来源
     * @param topicInfo 话题信息
     * @param audioEntity 音频信息
     */
    public static void launch(Context context, final int from, final VideoTopicExtraInfoEntity topicInfo, final AudioEntity audioEntity, final SVMultiShowData svMultiShowData) {
        // If this check fails, nothing is started and no event is posted.
        if (PermissionUtils.checkSenseAr(context, (SenseArManager.OnSenseArLoadingListener)null)) {
            // The runnable does the actual start and statistics, and runs only when
            // PermissionUtils grants the record permission.
            boolean result = PermissionUtils.requestRecordPermission(context, new Runnable() {
                @Override
                public void run() {
                    startRecordActivity(context, topicInfo,audioEntity, svMultiShowData);
                    // Source 7 logs a direct-record success event; any other source logs the entry
                    // event with the source as text, e.g. from 3 sends "3".
                    if (from == 7) {//录歌直接进入
                        StatisticsHelper.onEvent("dk_audio_tab_record_direct_success");
                    } else {
                        StatisticsHelper.onEventWithValue("dk_audio_tab_music_record_enter", from + "");
                    }


                }
            });
            // A false result is announced as PermissionEvent(false) so other listeners can react
            // to the refused request.
            if (!result){
                EventBus.getDefault().post(new PermissionEvent(false));
            }

        }
    }


    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        setSystemBarEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onCreate");
        // A one-shot flag: it is cleared here, so only the next creation is cancelled.
        if (RecorderFlags.finishOnCreate) {
            finish();
            RecorderFlags.finishOnCreate = false;
            return;
        }
        // Recording is refused only when there is at most one camera and SenseAr is also
        // unavailable.
        if (SVConfig.getCameraCount() <= 1  && !SenseArManager.getInstance().isAccessable()) {
            RecordCheckFunc.notifyUnsupported(this);
            finish();
            return;
        }
        // Checked again because the activity can be created without going through launch, such as
        // when it is recreated.
        if (!PermissionUtils.checkRecordPermission(this)) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fx_sv_recorder_activity);
        View mRoot = findViewById(R.id.sv_record_root);
        initNotchPadding(mRoot);

        // A null session ends the activity before any controller or sub-feature exists.
        RecordSession session = restoreSession(savedInstanceState);
        if (session == null) {
            finish();
            return;
        }

        recordController = new RecordController(this, session);

        SubFunc mNormalModeSubFunc = new NormalModeSubFuncImpl(recordController);
        mNormalModeSubFunc.initView(mRoot);


        SubFunc mEditBeautyModeSubFunc = new EditBeautyFunc(recordController);
        mEditBeautyModeSubFunc.initView(mRoot);

        SubFunc mCountDownModeSubFunc = new CountDownFunc(recordController);
        mCountDownModeSubFunc.initView(mRoot);

        SubFunc mSenseArSubFunc = new SenseArFunc(recordController);
        mSenseArSubFunc.initView(mRoot);

        if (session != null) {
            // The cut-music sub-function is added before the normal-mode, beauty, countdown and
            // SenseAr ones, so it comes first in the controller.
            SubFunc mCutMusic = new CutMusicFunc(this, recordController);
            mCutMusic.initView(mRoot);
            recordController.addSubFunc(mCutMusic);
        }

        recordController.addSubFunc(mNormalModeSubFunc);
        recordController.addSubFunc(mEditBeautyModeSubFunc);
        recordController.addSubFunc(mCountDownModeSubFunc);
        recordController.addSubFunc(mSenseArSubFunc);


        // Multi-show and lyrics exclude each other: a multi-show session gets the multi-show
        // sub-function, and any other session gets lyrics.
        if (session != null && session.isMultiShowMode()) {
            SubFunc mMultiShowFunc = new MultiShowRecordFunc(this, recordController);
            mMultiShowFunc.initView(mRoot);
            recordController.addSubFunc(mMultiShowFunc);
        } else {//多人对唱模式不加载歌词
            SubFunc mLyricSubFunc = new LyricFunc(recordController);
            mLyricSubFunc.initView(mRoot);
            recordController.addSubFunc(mLyricSubFunc);
        }

        // Called only after every sub-function is added, so the controller sees the full set.
        recordController.onSubFuncsAdded();

        //按钮是否显示取决于歌曲有无高潮点或是否已有录制片段
        if (session != null && (session.hasHighPoint() || (session.getFileSegments() != null && !session.getFileSegments().isEmpty()))) {
            recordController.setRecordButtonVisibility(View.VISIBLE);
        } else {
            recordController.setRecordButtonVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    private void initNotchPadding(View root) {
        View notchView = root.findViewById(R.id.sv_notch_view);
        ViewGroup.LayoutParams params = notchView.getLayoutParams();//顶部占位区域的高度设为状态栏高度
        // Only the existing params object is changed; this runs in onCreate, before the first
        // layout of the content view.
        params.height = DisplayUtils.getStatusBarHeight(getActivity());
    }

    private RecordSession restoreSession(Bundle savedInstanceState) {
        FxLogger.logInfo("FxShortVideoRecorderActivity", "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));
        RecordSession session;
        // The restored session replaces the manager's current one, so code reading SessionManager
        // sees the same object.
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            SessionManager.getInstance().setSession(session);
        } else {
            Intent intent = getIntent();
            // A missing source defaults to 1, and a new session is created for it.
            int src = intent.getIntExtra("key_src", 1);
            session = SessionManager.getInstance().createSession(src);
            // An early return leaves the session without multi-show data, audio or topic from the
            // intent.
            if (src == 4) {//该来源不读取音频和话题参数
                return session;
            }
            AudioEntity audioEntity = intent.getParcelableExtra("key_video_audio_info");
            SVMultiShowData svMultiShowData = intent.getParcelableExtra("multi_show_data");
            // Set even when null, so the session's multi-show data matches the intent.
            session.setSVMultiShowData(svMultiShowData);
            if (audioEntity != null) {
                session.setAudioPath(audioEntity.path);
                session.setStartMls(audioEntity.start);
                session.setEndMls(audioEntity.end);
                session.setAudioId(audioEntity.audio_id);
                // 优先使用song_name，为空时使用audio_name
                session.setAudioName(TextUtils.isEmpty(audioEntity.song_name) ? audioEntity.audio_name : audioEntity.song_name);
                session.setAudioCover(audioEntity.cover);
                session.setAudioAuthor(audioEntity.author_name);
                session.setAudioHash(audioEntity.hash);
                session.setAudioChords(audioEntity.chords);
                session.setAudioDbeats(audioEntity.dbeats);
                session.setAudioTonality(audioEntity.tonality);
                session.setUser_audio_id(audioEntity.user_audio_id);
                session.setIs_user_audio(audioEntity.is_user_audio);
                session.setAudioEntity(audioEntity);
                // An existing DJ entity is kept but marked not initialised; otherwise a new one is
                // built from the path, beats, chords and tonality.
                if (session.getDJEntity() == null) {
                    AudioDJEntity audioDJEntity = new AudioDJEntity();
                    audioDJEntity.createMusicInfo(audioEntity.path, audioEntity.dbeats, audioEntity.chords, audioEntity.tonality);
                    session.setDJEntity(audioDJEntity);
                } else {
                    session.getDJEntity().setHasInit(false);
                }
                // Accompaniment is applied only when its info exists and has a non-empty path.
                if ((audioEntity.accompanyInfo != null) && !TextUtils.isEmpty(audioEntity.accompanyInfo.path)) {
                    session.setAccompanyPath(audioEntity.accompanyInfo.path);
                    session.setAccompanyHash(audioEntity.accompanyInfo.getRealHash());
                    session.accompanyLyricAdjust = audioEntity.accompanyInfo.lyricAdjustMs;
                    session.accompanyLyricPath = audioEntity.accompanyInfo.lyricPath;

                }
                session.setLyricPath(audioEntity.lyricPath);
                session.lyricAdjustMs = audioEntity.lyricAdjustMs;//原唱
                session.setAudioFileType(audioEntity.audioFileType);
                session.setPartAudio(audioEntity.is_part);
                session.setReplaceAudio(audioEntity.is_replace);
                session.setAlbumAudioId(audioEntity.albumAudioId);


            } else {
                // Without audio, the end is fixed at 15000 ms, i.e. 15 seconds.
                session.setEndMls(15000L);
            }
            VideoTopicExtraInfoEntity topicEntity = intent.getParcelableExtra("key_topic");
            // The topic may be null when launch found none.
            session.setTopicInfo(topicEntity);
        }
        return session;
    }

    /**
     * EventBus handler that closes this screen when an ActivityFinishEvent is delivered on the
     * main thread.
     */
    public void onEventMainThread(ActivityFinishEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onResume");
        if (recordController != null){
            recordController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onStart");
        if (recordController != null){
            recordController.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onPause");
        if (recordController != null){
            recordController.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onRestart");
        if (recordController != null){
            recordController.onRestart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        FxLogger.logInfo("FxShortVideoRecorderActivity", "onSaveInstanceState");
        if (recordController != null){
            // Stored under the key restoreSession reads back; nothing is stored when onCreate
            // exited before building the controller.
            outState.putParcelable("KEY_SAVE_SESSION_RECORD", recordController.getSession());
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onStop");
        if (recordController != null){
            recordController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onDestroy");
        if (recordController != null){
            recordController.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        FxLogger.logInfo("FxShortVideoRecorderActivity", "onBackPressed");
        if (recordController != null){
            recordController.onBackPressed();
        }
        StatisticsHelper.onEvent("dk_record_tab_back");
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean dispatch = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // Volume keys change the music stream and show the system volume UI; returning
                // true consumes them and skips the base handling.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.logInfo("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_UP");
                dispatch = true;
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                FxLogger.logInfo("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                dispatch = true;
            }
            break;
            default:
                // Every other key falls through to the base activity's handling.
                dispatch = super.handleKeyDown(keyCode, event);
                break;
        }
        return dispatch;
    }

    /**
     * Fires when a new recording is launched through startRecordActivity: the shared session is
     * released and this instance finishes.
     */
    public void onEventMainThread(RecordEntryEvent event) {
        SessionManager.getInstance().release();
        finish();
    }
}
