/*
 * Drives the short-video recording page. It resolves a RecordSession from saved state or the
 * launching Intent, restores time-limit and accompaniment preferences, and connects the view to a
 * recorder manager, its camera and effect wrappers, a filter controller and, for MP3 songs without
 * accompaniment, a separate MediaPlayer. Recording happens in segments: startRecord sets
 * recordState to 4 until the recorder's prepare callback sets it to 1, each drawn frame moves the
 * current segment's end time, and once canContinueRecord returns false the segment stops and
 * finishRecord runs merge, audio replacement, cover snapshot and the publish page in sequence. UI
 * updates are integer codes passed to sendMessage, which delivers them directly on the main thread
 * and posts them to the handler otherwise. recordStatus is the UI mode set by onModeChanged, while
 * the volatile recordState tracks the recorder (0 idle, 4 starting, 1 recording, 3 stopping), and
 * the merging flag keeps a second merge from starting.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zaltatro.common.shortvideo.helper.SVMediaPlayerHelper;
import com.zaltatro.common.update.EncodeModeHelper;
import com.zaltatro.common.update.UpdateManager;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DirUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerWrapper;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.manager.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.song.manager.SongSelectManager;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.util.CountDownTimer2;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.LogUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.filter.costar.CostarRender;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.utils.HeadsetStateManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.factory.ControllerFactory;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.ScrollFilterDelegate;
import com.zaltatro.shortvideoapp.module.media.LocalVideoLoader;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.SpeedItem;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class RecordPresenter implements RecordContract.RecordPresenter {

    private RecordContract.RecordView view;

    private Handler handler;
    private FilterController filterController;

    private int prevMode = -1;
    /**
     * UI mode last passed to onModeChanged; 0 is the default mode that most cancel paths return
     * to.
     */
    private int recordStatus;
    /**
     * Recorder lifecycle: 4 from startRecord until onPrepareRecord sets 1, 3 while stopRecord
     * runs, 0 when idle. Volatile because frame and recorder callbacks read and write it.
     */
    private volatile int recordState;

    private IRecordManager recordManager;
    private RecordEffectWrapper effectWrapper;
    private RecordCameraWrapper cameraWrapper;

    /**
     * Set by the first drawn frame; switchCamera does nothing until it is true.
     */
    private volatile boolean surfaceReady = false;

    private RecordSession session;

    /**
     * speedId of the selected speed, applied to the recorder in onPrepareRecord.
     */
    private int speedValue = 0;
    /**
     * Set true by onStartRecord and reset by startRecordWithCountdown; onRecordFrame only advances
     * the segment end and checks limits once it is true.
     */
    private boolean recordStarted = false;
    long startTimeMs;
    /**
     * Song length reported by the recorder in onPrepared and onPrepareRecord. canContinueRecord
     * treats it minus 100 ms as the song's end, and it is reset to 0 whenever the song is cleared
     * or replaced.
     */
    private volatile long playDurationMs = 0;
    /**
     * True from finishRecord until openPublish or onMergeFailed clears it; it blocks a second
     * merge, blocks canRecord and stops frame callbacks from moving segment ends during a merge.
     */
    private volatile boolean merging = false;
    private boolean limitRestored = true;
    /**
     * Set by the recorder's completion callback so canContinueRecord returns false; startRecord
     * and a deleted segment clear it again.
     */
    private volatile boolean recordCompleted = false;

    /**
     * Song entity for preview playback, built lazily by startSingHighAudio. It is nulled whenever
     * the song changes so that the next preview rebuilds it from the session.
     */
    private AudioEntity audioEntity = null;
    /**
     * True while preview playback started by startSingHighAudio is running; stopSingHighAudio only
     * stops playback while this is set.
     */
    private boolean singHighPending = false;

    /**
     * Selected min/max recording pair. loadState replaces the value read from preferences with the
     * entry at timeLimitIndex.
     */
    private SvRecordTimeLimit timeLimit;
    private int timeLimitIndex;
    private boolean lyricShow;
    private boolean accompanyLrcDefault;
    private boolean noAccompanyLrcDefault;
    private int recordMode;

    private List<SpeedItem> speedList;

    private volatile boolean countingDown = false;
    /**
     * Kept so the sticker can be reapplied when the GL surface is recreated and the effect wrapper
     * starts empty.
     */
    private SvDaojuItemEntity stickerMaterial;
    /**
     * Id of the last non-null sticker, copied onto each new segment in startRecord.
     */
    private String arMaterialId;
    /**
     * Lets onResumeAudio start preview playback once; choosing a new song resets it.
     */
    private boolean singHighInit = false;

    private RecordCountDownHelper countDownHelper;
    private List<SvRecordTimeLimit> timeLimitList;

    /**
     * Filter index last applied to the effects, or -1 for none. selectItem and onPageSelected skip
     * work when the index is unchanged.
     */
    private int filterIndex = -1;
    private int prevIndex = -1;
    /**
     * State of the accompaniment switch; setAccompanyMode writes it and onActivityResult reads it
     * to reapply the switch after a song change.
     */
    private boolean singHighMode = false;

    /**
     * Used only when isMp3Bgm holds. The song then plays through this player while the camera
     * records, and is replaced by a transcoded cut after the merge.
     */
    private MediaPlayer bgmPlayer;
    /**
     * Set by the async prepare callback; isBgmPlaying reports false until it is set.
     */
    private boolean bgmPrepared = false;

    /**
     * Pending Rx work (file deletes, cover queries), cleared in onDestroy.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private LocalVideoLoader thumbnailLoader;
    private boolean vodModeDefault;
    private boolean accompanyDefault;

    private SpeedItem currentSpeed;
    private boolean templateEnabled;
    /**
     * Picks which pager tab getSelectedIndex reports; resolveSession computes it from the launch
     * extras.
     */
    private boolean beatPointTab = false;
    /**
     * One-shot flag so message 32 is sent at most once per presenter.
     */
    private boolean firstRecordPending = true;

    /**
     * Beauty values keyed 1 to 4. setBeautyParam maps them to the two inputs of setBeautyFace (1
     * and 2), big eye (3) and thin face (4), and stopRecord reports all four.
     */
    private SparseArray<SvBeautyParam> beautyParams = new SparseArray<>();
    private SparseArray<com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyParam> bodyParams = new SparseArray<>();

    /**
     * The template flag is read before initSession because getSelectedIndex depends on it. If no
     * session resolves, initSession has already finished the activity, so delegate setup is
     * skipped.
     */
    public RecordPresenter(RecordContract.RecordView view, Bundle savedInstanceState) {
        long costTime = SystemClock.elapsedRealtime();
        // Config "sv_enable_template" defaults to 1, so the template tab is on unless the config
        // sets another value.
        this.templateEnabled = DKConfigHelper.getInt("sv_enable_template", 1) == 1;
        this.view = view;
        initSession(savedInstanceState);
        this.view.setPresenter(this);
        // Created here but not initialized; initRecorder needs the view's GLSurfaceView to do
        // that.
        recordManager = new RecordManagerWrapper();

        if (session != null) {
            this.view.initDelegates();
            if (!session.isMultiShowMode()) {
                StatisticsReporter.onEvent("dk_record_vod_switch_show");
            }
        }

        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Elapsed time since the start of the constructor, logged only in debug builds.
        costTime = SystemClock.elapsedRealtime() - costTime;
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "init cost time: " + costTime);
        }
    }

    @Override
    public void initSession(Bundle source) {
        // A null session means nothing was saved or registered for this page, so the activity is
        // closed instead of being set up.
        session = resolveSession(source);
        if (session == null) {
            view.finishActivity();
        } else {
            // Order matters: loadState needs the session, and prepareBgm reads the audio path and
            // accompaniment state that loadState may have changed.
            session.setSrc(1);
            loadState();
            initFilterController();
            prepareBgm();
            UpdateManager.getInstance().requestSupport();
        }
    }

    /**
     * Saved instance state is checked first and re-registered with SessionManager, so a recreated
     * activity keeps its segments. Otherwise the session comes from SessionManager by the
     * "key_src" extra (default 1), and for any source other than 4 it is filled from the Intent's
     * song, multi-show, topic and segment extras.
     */
    private RecordSession resolveSession(Bundle savedInstanceState) {
        Logger.log("SvRecordPresenter", "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));
        RecordSession object = null;
        if (savedInstanceState != null) {
            object = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            if (object != null) {
                SessionManager.getInstance().updateSession(object);
            }
        }

        if (object == null) {
            Intent intent = ((Activity) view.getContext()).getIntent();
            int src = intent.getIntExtra("key_src", 1);
            if (Logger.debugEnabled) {
                Logger.log("SvRecordPresenter", "record src: " + src);
            }
            object = SessionManager.getInstance().getSession(src);
            if (src != 4) {
                AudioEntity audioInfo = intent.getParcelableExtra("key_video_audio_info");
                SVMultiShowData mvInfo = intent.getParcelableExtra("multi_show_data");
                object.setSVMultiShowData(mvInfo);
                object.updateAudioInfo(audioInfo);

                VideoTopicExtraInfoEntity topic = intent.getParcelableExtra("key_topic");
                object.setTopicInfo(topic);
                SongSelectManager.getInstance().setTopic(topic);
                // Opens on the beat-point tab when neither a usable song (non-null, with an audio
                // id, album id or hash) nor a topic id was passed. For example, an AudioEntity
                // with audio_id 0 and empty hash and album id, and no topic, gives true.
                if ((audioInfo == null || (audioInfo.audio_id == 0 && TextUtils.isEmpty(audioInfo.albumAudioId) && TextUtils.isEmpty(audioInfo.hash))) && (topic == null || TextUtils.isEmpty(topic.getId()))) {
                    beatPointTab = true;
                } else {
                    beatPointTab = audioInfo != null && audioInfo.isBeatPointTab;
                }
                AudioSegementEntity segmentInfo = intent.getParcelableExtra("key_audio_segement_entity");
                // A song segment from the chooser overrides the tab choice and fixes the session
                // window to the segment's start and end.
                if (segmentInfo != null) {
                    beatPointTab = false;
                    object.setAudioSegementEntity(segmentInfo);
                    object.setStartMls(segmentInfo.getStart());
                    object.setEndMls(segmentInfo.getEnd());
                }
            }
        }
        return object;
    }

    @Override
    public int getSelectedIndex() {
        if (this.templateEnabled) {
            return beatPointTab ? 2 : 1;
        } else {
            return beatPointTab ? 1 : 0;
        }
    }

    @Override
    public boolean isViewActive() {
        return !view.isDestroyed();
    }

    /**
     * Returns the UI to mode 0 and opens the song chooser with request code 1001; onActivityResult
     * handles the reply. The chooser receives the current min and max durations so it can offer
     * songs that fit.
     */
    @Override
    public void onPrepare() {
        onModeChanged(0);
        if (session.hasMusic()) {
            StatisticsReporter.onEvent("dk_record_select_music_change");
        } else {
            StatisticsReporter.onEvent("dk_record_select_music_show");
        }
        if (singHighMode) {
            StatisticsReporter.onEvent("dk_record_select_music_vod");
        }
        LogUtils.log("SvRecordPresenter", "select music");
        Intent intent = new Intent();
        intent.setClass(view.getContext(), AudioChoiceActivity.class);
        intent.putExtra("audio_mode", 1);
        // Extra "audio_filter" is set only in accompaniment mode, so the chooser can restrict its
        // list.
        if (singHighMode) {
            intent.putExtra("audio_filter", 1);
        }
        intent.putExtra("cur_record_duration", getMinDuration());
        intent.putExtra("cur_record_max_duration", getMaxDuration());
        if (session.getTopicInfo() != null) {
            intent.putExtra("KEY_EXTRA_TOPIC", session.getTopicInfo());
        }
        ((Activity) view.getContext()).startActivityForResult(intent, 1001);
    }

    /**
     * Drops the current song: stops preview playback, clears the session audio and cached entity
     * and duration, deletes the accompaniment PCM file in the background, then sends message 31 so
     * the view refreshes.
     */
    @Override
    public void onStart() {
        StatisticsReporter.onEvent("dk_record_select_music_empty");
        stopSingHighAudio();
        onModeChanged(0);
        session.clearAudioInfo();
        audioEntity = null;
        playDurationMs = 0;
        clearAccompanyPcm();
        sendMessage(31, Message.obtain());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        StatisticsReporter.onEvent("dk_record_clip_song_show");
        // onModeChanged also stops preview playback when given mode 8.
        onModeChanged(8);
    }

    @Override
    public void onStop() {
        onModeChanged(0);
    }

    /**
     * Switches accompaniment on or off: persists the choice, applies that mode's default lyric
     * visibility, turns off the DJ audio flag, and starts or stops preview playback before sending
     * messages 33 and 18.
     */
    public void setAccompanyMode(boolean open) {
        this.singHighMode = open;
        // Read before setOpenAccompany changes the session, and cleared afterwards if it was set.
        boolean isAddDJAudio = session.isAddDJAudio();
        session.setOpenAccompany(open);
        setLyricShow(open ? accompanyLrcDefault : noAccompanyLrcDefault);
        // The same value is written under an upper-case and a lower-case key; loadState reads back
        // the upper-case one.
        SpUtils.put(view.getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", open);
        if (isAddDJAudio) {
            session.setAddDJAudio(false);
        }

        SpUtils.put(view.getContext(), "current_sv_record_accompany_status", open);
        if (open) {
            StatisticsReporter.onEvent("dk_record_vod_switch_click2");
            startSingHighAudio();
        } else {
            stopSingHighAudio();
        }

        StatisticsReporter.onEvent("dk_record_vod_switch_click");

        sendMessage(33, Message.obtain());
        sendMessage(18, Message.obtain());
    }

    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void openSettings() {
        PageRouter.openFeedback(view.getContext());
    }

    @Override
    public void setRecordMode(int mode) {
        switch (mode) {
            case 1:
                recordMode = 1;
                break;
            case 2:
                recordMode = 2;
                break;
            default:
                onViewResume();
                recordMode = 0;
                notifyFirstRecord();
                session = SessionManager.getInstance().pickSession(session, 1);
                break;
        }
        view.onPagerModeChanged(recordMode);
    }

    @Override
    public int getMode() {
        return recordMode;
    }

    @Override
    public SparseArray<SvBeautyParam> getBeautyParams() {
        return beautyParams;
    }

    @Override
    public SparseArray<com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyParam> getBodyParams() {
        return bodyParams;
    }

    @Override
    public void onContentChanged(boolean selfChange, Uri uri) {
        if (uri != null && Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "selfChange: " + selfChange + "Uri=" + uri.toString());
        }
        loadCovers();
    }

    @Override
    public void onDjEnabledChanged(boolean enable) {
        if (session != null && (session.getDJEntity() == null || !session.hasDJSource())) {
            session.setAddDJAudio(false);
        }
    }

    @Override
    public void applyAudioEntity(AudioEntity audioEntity) {
        if (session != null) {
            session.updateAudioInfo(audioEntity);
        }
    }

    /**
     * Playback position from the recorder, or 0 once releaseRecorder has nulled it.
     */
    @Override
    public long getElapsedTime() {
        return recordManager != null ? recordManager.getPlayPositionMs() : 0;
    }

    /**
     * Only acts on a real change, sending 19 for shown and 20 for hidden and saving the state.
     */
    @Override
    public void setLyricShow(boolean show) {
        if (lyricShow != show) {
            lyricShow = show;
            sendMessage(lyricShow ? 19 : 20, Message.obtain());
            SpUtils.put(view.getContext(), "current_sv_record_lyric_show_status", lyricShow);
        }
    }

    @Override
    public boolean isLyricShow() {
        return lyricShow;
    }

    @Override
    public boolean isAccompanyFirstRecord() {
        return isAccompanyRecording() && getRecordSession().getFileSegments().isEmpty() && (!singHighInit || singHighPending);
    }

    /**
     * Must run once the view has its GLSurfaceView. The camera and effect wrappers exist only
     * after recordManager.init, and listeners are bound before startPreview so the first surface
     * callbacks are not missed.
     */
    public void initRecorder() {
        Activity activity = (Activity) view.getContext();
        GLSurfaceView glView = view.getSurfaceView();
        recordManager.init(activity, glView);
        effectWrapper = recordManager.getRecordEffectWrapper();
        cameraWrapper = recordManager.getRecordCameraWrapper();

        GLSurfaceView previewView = view.getPreviewView();
        // The costar renderer is attached only in multi-show mode and only when the view provides
        // a second preview surface.
        if (session.isMultiShowMode() && previewView != null) {
            CostarRender render = new CostarRender(view.getContext(), previewView);
            if (effectWrapper != null) {
                effectWrapper.setCostarCallback(render);
            }
        }

        bindRecordListeners();
        startPreview();
    }

    private void notifyFirstRecord() {
        if (firstRecordPending) {
            firstRecordPending = false;
            sendMessage(32, Message.obtain());
        }
    }

    /**
     * Restarts the page after a pause: cancels pending SessionManager work, starts preview audio
     * once, resumes the GL surface and restarts the camera preview if the recorder is already set
     * up.
     */
    @Override
    public void onViewResume() {
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "onResume: ");
        }
        startTimeMs = SystemClock.elapsedRealtime();
        SessionManager.getInstance().cancel();
        session.setSrc(1);
        onResumeAudio();
        GLSurfaceView sView = view.getSurfaceView();
        if (sView != null) {
            // Errors from resuming the GL surface are printed and ignored, so the camera preview
            // below still restarts.
            try {
                sView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cameraWrapper != null) {
            cameraWrapper.startPreview();
        }
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - startTimeMs));
        }
    }

    /**
     * Preview playback starts only on the first resume after setup or after a new song is picked.
     */
    private void onResumeAudio() {
        if (!singHighInit) {
            startSingHighAudio();
        }
        singHighInit = true;
    }

    /**
     * Stops preview audio and any countdown before stopRecord, so the open segment is closed
     * before the camera preview and GL surface are paused.
     */
    @Override
    public void onViewPause() {
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "onPause: ");
        }
        stopSingHighAudio();
        cancelCountdown();
        SessionManager.getInstance().reset();
        stopRecord();
        // The UI goes back to mode 0 unless it is already in mode 0 or 13.
        if (recordStatus != 0 && recordStatus != 13) {
            onModeChanged(0);
        }
        if (cameraWrapper != null) {
            cameraWrapper.stopPreview();
        }
        GLSurfaceView surfaceView = view.getSurfaceView();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    /**
     * Lazily created on the main looper. stopRecord, and sendMessage off the main thread, post to
     * this field directly, so it must exist by then.
     */
    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public boolean isUpdateEnabled() {
        return UpdateManager.getInstance().isEnabled();
    }

    /**
     * The helper is nulled after cancel so a later countdown creates a fresh one.
     */
    private void cancelCountdown() {
        if (countDownHelper != null) {
            countDownHelper.cancel();
            countDownHelper = null;
        }
    }

    /**
     * Unsubscribes pending Rx work before releasing the camera, effects and recorder, so
     * background results no longer reach released objects. Queued handler messages are dropped and
     * the video loader is detached before the recorder and music player are released.
     */
    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (cameraWrapper != null) {
            cameraWrapper.release();
            cameraWrapper = null;
        }
        if (effectWrapper != null) {
            effectWrapper.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.setListener(null);
            thumbnailLoader.unregister();
        }
        releaseRecorder();
        releaseBgm();
    }

    /**
     * Back handling in three tiers: an active recording is stopped; otherwise a countdown is
     * cancelled and any non-default mode returns to 0; only in mode 0 does back leave the page.
     */
    @Override
    public void onBackPressed() {
        if (isRecording()) {
            stopRecord();
            onModeChanged(0);
        } else {
            cancelCountdown();
            if (getRecordState() != 0) {
                // Mode 8 stops preview playback; leaving it sends 19, the code setLyricShow uses
                // for showing lyrics.
                if (getRecordState() == 8) {
                    sendMessage(19, Message.obtain());
                }
                onModeChanged(0);
            } else {
                // With no recorded segments, or when editing a draft, the recording session is
                // stopped and the page closes; otherwise dialog 4 asks before the segments are
                // dropped.
                if (session == null || session.getFileSegments() == null || session.getFileSegments().isEmpty()) {
                    SessionManager.getInstance().stopRecording();
                    ((Activity) view.getContext()).finish();
                } else {
                    if (SessionManager.getInstance().isFromDraft()) {
                        SessionManager.getInstance().stopRecording();
                        ((Activity) view.getContext()).finish();
                    } else {
                        view.showErrorDialog(4);
                    }
                }
            }
        }
    }

    /**
     * Request 1001 is the song chooser opened by onPrepare; request 8700 is only handled when
     * cancelled, to re-register the session with SessionManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "onActivityResult");
        }
        if (requestCode == 1001) {
            session.hasMusic();
            if (resultCode == Activity.RESULT_OK) {
                StatisticsReporter.onEvent("dk_record_select_music_success");
                AudioEntity audioInfo = data.getParcelableExtra("music");
                if (audioInfo != null) {
                    // A new song invalidates the cached preview entity, its duration and its
                    // accompaniment PCM, so all are reset before the session takes the new audio.
                    audioEntity = null;
                    singHighInit = false;
                    playDurationMs = 0;
                    clearAccompanyPcm();
                    session.updatePayAudioInfo(audioInfo);
                    applyAudioEntity(audioInfo);
                    updateTopicValidity(audioInfo);
                    prepareBgm();
                    // Accompaniment stays on only if it was on and the new song has an
                    // accompaniment track; otherwise it is switched off.
                    if (singHighMode && session.hasAccompany()) {
                        setAccompanyMode(true);
                    } else {
                        setAccompanyMode(false);
                    }
                    sendMessage(31, Message.obtain());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendMessage(36, Message.obtain());
            }
        } else if (requestCode == 8700 && resultCode == Activity.RESULT_CANCELED) {
            // Nothing registered for source 0 means this page's session is registered again. A
            // different session there means this page takes the source-1 session and hands its own
            // back to SessionManager.
            RecordSession session = SessionManager.getInstance().getSession(0);
            if (session == null) {
                SessionManager.getInstance().updateSession(this.session);
            } else if (session != this.session) {
                RecordSession newSession = SessionManager.getInstance().getSession(1);
                SessionManager.getInstance().updateSession(this.session);
                this.session = newSession;
            }
        }
    }

    /**
     * Keeps the topic when there is no topic, when the topic lists no songs, or when its list
     * contains the chosen song id; otherwise the topic is dropped. For example, a topic listing
     * ids 101 and 205 is cleared when song 300 is picked.
     */
    private void updateTopicValidity(AudioEntity audioInfo) {
        boolean topicValid = false;
        if (session.getTopicInfo() != null) {
            List<TopicEntity.AudioInfo> audioInfoList = session.getTopicInfo().getAudioInfoList();
            if (audioInfoList != null && !audioInfoList.isEmpty()) {
                for (int j = 0; j < audioInfoList.size(); j++) {
                    if (audioInfo.audio_id == audioInfoList.get(j).audio_id) {
                        topicValid = true;
                        break;
                    }
                }
            } else {
                topicValid = true;
            }
        } else {
            topicValid = true;
        }
        if (!topicValid) {
            session.setTopicInfo(null);
        }
    }

    /**
     * The material is stored even while the effect wrapper does not exist yet, so onSurfaceCreated
     * can reapply it. Only a prepared material is applied; null or unprepared clears the sticker.
     */
    @Override
    public void setStickerMaterial(SvDaojuItemEntity material) {
        Logger.log("SvRecordPresenter", "set sense ar material : " + material);
        stickerMaterial = material;
        // A null material leaves arMaterialId at the previous sticker's id.
        if (material != null) {
            arMaterialId = String.valueOf(material.rid);
        }
        if (effectWrapper != null) {
            if (material != null && material.isPrepared()) {
                effectWrapper.setSticker2DFilter(material.getEffectPath(), material.getPathForSuccess());
            } else {
                effectWrapper.setSticker2DFilter(null, null);
            }
        }
    }

    @Override
    public void onClose() {
        onModeChanged(0);
    }

    /**
     * Applies a tapped filter: updates the controller, view and session filter data, then sets
     * that single filter with its strength on the effect wrapper. Repeating the current index does
     * nothing.
     */
    @Override
    public void selectItem(int which) {
        if (filterIndex != which) {
            filterIndex = which;
            filterController.setSelectedIndex(which);
            filterController.refresh();
            view.onFilterIndexChanged(filterController.getSelectedIndex());
            session.setFilterData(filterController.getFilterData());

            if (effectWrapper != null) {
                effectWrapper.filterSetOnlyOne(filterController.getFilterPath(which), filterController.getFilterStrength(which));
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (filterIndex != position) {
            filterIndex = position;
            filterController.setSelectedIndex(position);
            view.onFilterIndexChanged(position);
            filterController.refresh();
        }

    }

    /**
     * Blends two filters while swiping. The first filter gets weight 1 - offset, so with offset
     * 0.25 it contributes 0.75.
     */
    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels, int direction) {
        String path1;
        float strength1;

        String path2;
        float strength2;
        if (direction == ScrollFilterDelegate.DIRECTION_SAME) {
            // Moving toward the next page blends index with index + 1, clamped to the last filter
            // so the final page blends with itself.
            int goIndex = index + 1;
            goIndex = Math.min(goIndex, filterController.getCount() - 1);
            path1 = filterController.getFilterPath(index);
            strength1 = filterController.getFilterStrength(index);
            path2 = filterController.getFilterPath(goIndex);
            strength2 = filterController.getFilterStrength(goIndex);
            Log.d("zgq", "<<< scroll left index = " + index + " goIndex = " + goIndex + " offset = " + offset);
        } else {
            // Any other direction blends index with the currently selected filterIndex.
            path1 = filterController.getFilterPath(index);
            strength1 = filterController.getFilterStrength(index);
            path2 = filterController.getFilterPath(filterIndex);
            strength2 = filterController.getFilterStrength(filterIndex);
            Log.d("zgq", "<<< scroll right index = " + index + " mCurFilter = " + filterIndex + " offset = " + offset);
        }

        if (effectWrapper != null) {
            effectWrapper.filterSwitch(path1, strength1, path2, strength2, 1.0f - offset);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    /**
     * Cases 1 and 2 both call setBeautyFace, which takes both values at once, so the other value
     * is read from beautyParams (0 when absent). For example, setting index 1 to 0.6 while index 2
     * holds 0.4 calls setBeautyFace(0.4, 0.6, path).
     */
    @Override
    public void setBeautyParam(int filterIndex, String name, float value) {
        if (effectWrapper != null) {
            switch (filterIndex) {
                case 1:
                    float softSkin = 0;
                    SvBeautyParam softSkinParam = beautyParams.get(2);
                    if (softSkinParam != null) {
                        softSkin = softSkinParam.mCurValue;
                    }
                    effectWrapper.setBeautyFace(softSkin, value, SvDyResDirs.getInstance().getFaceWhitePath());
                    break;
                case 2:
                    float whiteValue = 0;
                    SvBeautyParam whiteParam = beautyParams.get(1);
                    if (whiteParam != null) {
                        whiteValue = whiteParam.mCurValue;
                    }
                    effectWrapper.setBeautyFace(value, whiteValue, SvDyResDirs.getInstance().getFaceWhitePath());
                    break;
                case 3:
                    effectWrapper.setBigEye(value);
                    break;
                case 4:
                    effectWrapper.setThinFace(value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stored value for a beauty key, or 0 when none is stored.
     */
    private float getBeautyValue(int filterIndex) {
        SvBeautyParam beautyParam = beautyParams.get(filterIndex);
        return beautyParam == null ? 0 : beautyParam.mCurValue;
    }

    @Override
    public boolean isFilterEnabled() {
        // Read when the panel is made: the filter package may have come after the page opened
        // (the shooting tab waits for it).
        return filterController.isEnabled();
    }

    @Override
    public int getSelectedPosition() {
        return filterIndex;
    }

    @Override
    public void setListener(FilterContract.FilterListener listener) {
    }

    /**
     * Returns the UI mode recordStatus set by onModeChanged, not the recorder lifecycle in
     * recordState.
     */
    @Override
    public int getRecordState() {
        return recordStatus;
    }

    @Override
    public void switchCamera() {
        // Needs an open camera and at least one drawn frame. The new facing is saved on the
        // session, and message 22 is sent with arg1 1.
        if (cameraWrapper != null && cameraWrapper.getCamera() != null && surfaceReady) {
            cameraWrapper.switchCamera();
            session.setCameraFacing(cameraWrapper.getCameraFacing());
            sendMessage(22, Message.obtain(null, 0, 1, 0));
        }
    }

    /**
     * Runs from onSurfaceCreated: opens the camera at 1280 by 720 and starts its preview, then
     * logs how long that took.
     */
    public void setUpCamera() {
        long timeMls = SystemClock.elapsedRealtime();
        if (cameraWrapper != null) {
            cameraWrapper.open(1280, 720);
            cameraWrapper.startPreview();
            sendMessage(22, Message.obtain(null, 0, 1, 0));
        }
        timeMls = SystemClock.elapsedRealtime() - timeMls;
        Logger.log("SvRecordPresenter", "setUpCamera: cost time:" + timeMls);
    }

    /**
     * Connects the recorder's surface, seek, prepare, completion and error callbacks to presenter
     * state; releaseRecorder detaches all of them.
     */
    private void bindRecordListeners() {
        recordManager.setSurfaceChangedListener(new MVController.OnSurfaceChangedListener() {
            @Override
            public void onSurfaceChanged() {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "onSurfaceChanged is main loop : " + isMainThread());
                }
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - startTimeMs));
                }
            }

            @Override
            public void onSurfaceCreated() {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "onSurfaceCreated is main loop : " + isMainThread());
                }
                // On each surface creation the camera is reopened and beauty state is set up on
                // the GL thread.
                setUpCamera();
                SvBeautyReportEntity.getInstance().setupInGlThread();
                // The new surface has no filter applied, so resetting filterIndex to -1 keeps
                // selectItem for the same index from being skipped as unchanged.
                if (filterIndex == filterController.getSelectedIndex()) {
                    filterIndex = -1;
                }
                setStickerMaterial(stickerMaterial);
                sendMessage(41, null);
            }

            @Override
            public void onDrawFrame() {
                // Every drawn frame marks the surface ready and advances the recording bookkeeping
                // in onRecordFrame.
                surfaceReady = true;
                onRecordFrame();
            }
        });
        recordManager.setOnSeekCompletion(new MVController.OnSeekCompletionListener() {
            @Override
            public void OnSeekCompletion(MVController mp) {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "OnSeekCompletion is main loop : " + isMainThread());
                }
            }
        });
        recordManager.setOnPreparedListener(new MVController.OnPreparedListener() {
            @Override
            public void onPrepared(MVController pc, int what, int extra) {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "onPrepared is main loop : " + isMainThread());
                }
                playDurationMs = recordManager.getPlayDurationMs();
                Logger.log("SvRecordPresenter", "onPrepared: mPlayDurationMs:" + playDurationMs);
            }
        });
        recordManager.setOnCompletionListener(new MVController.OnCompletionListener() {
            @Override
            public void onCompletion(MVController mvController) {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "onCompletion is main loop : " + isMainThread());
                }
                // The song has ended, so the next frame's canContinueRecord check stops and
                // finishes the recording.
                recordCompleted = true;
                pauseBgm();
            }
        });
        recordManager.setOnErrorListener(new MVController.OnErrorListener() {
            @Override
            public void onError(MVController mvController, int what, int extra) {
                if (Logger.debugEnabled) {
                    Logger.log("SvRecordPresenter", "onError is main loop : " + isMainThread());
                }
                // Only the listed error codes are acted on, and only while the view is alive; any
                // progress dialog 3 is dismissed first.
                if (isViewActive()) {
                    view.dismissErrorDialog(3);
                    if (what == 21 || what == 20 || what == 6 || what == 17 || what == 16 || what == 15 || what == 9
                            || what == 12) {
                        // Codes 21 and 20 switch encoding to software, which startRecord reads
                        // through isHardwareEncode for later recordings.
                        if (what == 21 || what == 20) {
                            if (Logger.debugEnabled) {
                                Logger.log("SvRecordPresenter", "硬编相关错误: ");
                            }
                            EncodeModeHelper.getInstance().setHardwareEncoder(false);
                        }
                        if (merging) {
                            onMergeFailed();
                        } else if (isRecording()) {
                            // Below 300 MB free the user is told to free space; otherwise a
                            // generic write-failed message is shown.
                            if (ScreenUtils.getFreeStorageMb() < 300
                                    || (int) (ScreenUtils.getFreeStorageKb() / 1024) < 300) {
                                view.showToast("空间不足，请清理手机空间");
                            } else {
                                view.showToastRes(R.string.fx_sv_record_write_failed);
                            }
                            RecordFileSegment seg = session.getCurrentSegment();
                            if (seg != null) {
                                // Forcing state 1 makes stopRecord take its full path instead of
                                // returning early (0 or 3) or retrying (4). The segment marked
                                // damaged is then discarded by stopRecord.
                                recordState = 1;
                                if (what == 9) {
                                    view.showErrorDialog(1);
                                }
                                recordManager.stopRecordSync(true);
                                seg.setDamaged(true);
                                stopRecord();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the current segment. It computes the segment's end, discards it if it is too short or
     * broken, stops the recorder synchronously and posts the return to mode 0 with message 37.
     */
    @Override
    public void stopRecord() {
        cancelCountdown();
        if (recordState == 0 || recordState == 3) {
            return;
        }
        // While the recorder is still starting, the stop is retried every 100 ms until
        // onPrepareRecord moves the state to 1.
        if (recordState == 4) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            }, 100);
        } else {
            StatisticsReporter.report("dk_record_beauty_params_change", "", "",
                    StatisticsParamBuilder.getInstance().add("meibai", String.valueOf(getBeautyValue(1)))
                            .add("mopi", String.valueOf(getBeautyValue(2)))
                            .add("dayan", String.valueOf(getBeautyValue(3)))
                            .add("shoulian", String.valueOf(getBeautyValue(4)))
                            .build()
            );
            Logger.log("SvRecordPresenter", "stopRecord");
            recordState = 3;
            if (recordManager != null) {
                RecordFileSegment seg = session.getCurrentSegment();
                if (seg != null) {
                    // For MP3 songs the end is the segment start plus the recorder position.
                    // Otherwise the position is offset by the song window start, and without music
                    // the segment start is added. For example, with start 2000 and position 7000
                    // the end is 5000; without music, start 0, segment start 4000 and position
                    // 3000 give 7000.
                    long mlsWithStart = recordManager.getRecordPositionMs() - session.getStartMls();
                    if (session.isAudioFileTypeMP3()) {
                        seg.endms = seg.startms + recordManager.getRecordPositionMs();
                    } else {
                        if (mlsWithStart > 0) {
                            if (!session.hasMusic())
                                mlsWithStart += seg.startms;
                            seg.endms = mlsWithStart;
                        }
                    }
                    // Segments of 300 ms or less are dropped unless the recording has reached its
                    // maximum; for example, a 250 ms piece at 6000 of 15000 ms recorded is
                    // discarded.
                    if (seg.isFileSizeInvalid() || seg.isDamaged()
                            || (seg.getDuration() <= 300 && session.getRecordedDuration() < getMaxDuration())) {
                        Logger.log("SvRecordPresenter", "stopRecord  RecordPosition= " + recordManager.getRecordPositionMs());
                        discardSegment(true);
                    }
                }
                // The start listener is removed before the synchronous stop, so a late prepare
                // callback cannot set recordState back to 1.
                clearStartListener();
                recordManager.stopRecordSync(true);

                Logger.log("SvRecordPresenter", "mMvController.stopRecord");
            }
            recordState = 0;
            // The mode change runs through the handler because stopRecord is also reached from
            // frame callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onModeChanged(0);
                    sendMessage(37, Message.obtain());
                }
            });
            pauseBgm();
        }

    }

    /**
     * A starting recorder (4) already counts as recording.
     */
    @Override
    public boolean isRecording() {
        return recordState == 1 || recordState == 4;
    }

    /**
     * Decides whether the recording may go on. The checks are the completion flag, the multi-show
     * limit, the song window or song length when a song is set, and otherwise the maximum
     * duration.
     */
    @Override
    public boolean canContinueRecord() {
        if (recordCompleted) {
            return false;
        }
        if (session.isMultiShowMode()) {
            if (!session.isMultiShowAllPrepared())
                return false;
            if (session.getRecordedDuration() >= session.getMultiShowRecordLimit())
                return false;
            return true;
        }
        RecordFileSegment segment = session.getCurrentSegment();
        long endMls = segment != null ? segment.endms : 0;
        if (!TextUtils.isEmpty(session.getAudioPath())) {
            if (session.isCutMusicMode()) {
                // In cut-music mode the window length is end minus start; for example, 10000 to
                // 25000 gives 15000, and recording stops once either that or the maximum is
                // reached.
                int second = (int) (session.getEndMls() - session.getStartMls());
                long recordedTime = getRecordSession().getRecordedDuration();
                if (recordedTime >= getMaxDuration() || recordedTime >= second)
                    return false;

            } else {
                long end = 0;
                // A song length of 100 ms or less counts as unknown and leaves only the maximum
                // check. Otherwise the song end relative to the window start is compared with the
                // segment end; for example, length 30000 and start 20000 give 9900.
                if ((end = playDurationMs - 100) <= 0) {
                    if (getRecordSession().getRecordedDuration() >= getMaxDuration())
                        return false;
                } else {
                    end = end - session.getStartMls();
                    long recordedTime = getRecordSession().getRecordedDuration();
                    if (recordedTime >= getMaxDuration() || endMls >= end)
                        return false;
                }
            }

        } else {
            if (getRecordSession().getRecordedDuration() >= getMaxDuration())
                return false;
        }
        return true;
    }

    /**
     * Silent removes the last segment at once; otherwise dialog 2 asks first.
     */
    @Override
    public void discardSegment(boolean silent) {
        if (silent) {
            deleteLastSegment();
        } else {
            view.showErrorDialog(2);
        }
    }

    @Override
    public void setCameraFocus(PointF point) {
        if (cameraWrapper != null) {
            StatisticsReporter.onEvent("dk_change_camera_focus_click");
            getRecordSession().isChangeCameraFocus = true;
            // The screen size is passed so the touch point can be mapped to the camera focus area.
            cameraWrapper.setCameraFocus(point, ScreenUtils.getScreenWidth(view.getContext())
                    , ScreenUtils.getScreenHeight(view.getContext()));
        }
    }

    /**
     * Stops preview audio and any earlier countdown before starting the countdown.
     */
    @Override
    public void startRecordWithCountdown(int countDownTime) {
        stopSingHighAudio();
        cancelCountdown();
        countingDown = true;
        recordStarted = false;
        // In accompaniment mode a fixed 3000 ms countdown runs while recording starts at once; the
        // recorder plays the 3 s lead-in itself (see delayTime in startRecord). The countdown's
        // onFinish calls startRecord again, which returns early because the state is 4 or 1.
        if (isAccompanyRecording()) {
            long start = 0;
            RecordFileSegment recordFileSegment = session.getCurrentSegment();
            if (recordFileSegment != null) {
                start = recordFileSegment.endms;
            } else {
                // Sends 33 when no segment exists yet.
                sendMessage(33, Message.obtain());
            }
            start = start + session.getStartMls() - 3000;
            if (start < 0) {
                start = Math.abs(start);
            } else {
                start = 0;
            }
            Log.d("SvRecordPresenter", "countDownStartRecord: singHighStartMs=" + start);
            countDownHelper = new RecordCountDownHelper(this, 3000);
            countDownHelper.start();
            startRecord();
        } else {
            // Outside accompaniment mode a positive time starts a countdown whose onFinish calls
            // startRecord; zero or less starts at once.
            if (countDownTime > 0) {
                countDownHelper = new RecordCountDownHelper(this, countDownTime);
                countDownHelper.start();
            } else {
                startRecord();
            }
        }

    }


    @Override
    public void startRecord() {
        // Re-entry guard: a start while starting or recording, or after the recorder was released,
        // is ignored.
        if (recordState == 1 ||
                recordState == 4 ||
                recordManager == null) {
            return;
        }
        recordCompleted = false;
        recordState = 4;
        long beginMls = 0;
        boolean isSingHigh = false;
        RecordFileSegment seg = session.getCurrentSegment();
        // The new segment begins where the previous one ended, or at 0 for the first.
        if (seg != null) {
            beginMls = seg.endms;
        }
        isSingHigh = isAccompanyRecording();

        // Fixed output: 540 by 960 at 30 fps, GOP size 1 and a 50,000,000 bit rate.
        VideoRecordParam params = new VideoRecordParam();
        params.r_record_audio = true;
        params.v_bit_rate = 50000000;
        params.v_fps = 30;
        params.gopSize = 1;
        params.videoWidth = 540;
        params.videoHeight = 960;
        params.useHardwareEncoder = EncodeModeHelper.getInstance().isHardwareEncode();
        params.accompany = "";
        if (session.isMultiShowMode()) {
            params.isCostarRecAudioMute = !session.isMultiShowRecordSound();
            Logger.log("SvRecordPresenter", "isCostarRecAudioMute: " + params.isCostarRecAudioMute);
        } else if (!TextUtils.isEmpty(session.getAudioPath())) {
            // Audio sources: with accompaniment on and available the accompaniment track plays
            // alongside the microphone. An MP3 song keeps the microphone with no recorder track,
            // since bgmPlayer plays it. Any other song is used as the recorder's track with the
            // microphone off.
            if (session.isOpenAccompany() && session.hasAccompany()) {
                params.accompany = session.getAccompanyPath();
                params.r_record_audio = true;
            } else {
                if (isMp3Bgm()) {
                    params.r_record_audio = true;
                    params.accompany = "";
                } else {
                    params.r_record_audio = false;
                    params.accompany = session.getAudioPath();
                }
            }
            // Accompaniment recording starts 3 s before the song position, clamped at 0. For
            // example, a previous end of 5000 and window start 20000 give 22000, against 25000
            // without accompaniment.
            long startMls = beginMls + session.getStartMls() - 3000;
            if (startMls < 0) {
                startMls = 0;
            }
            if (Logger.debugEnabled) {
                Logger.log("SvRecordPresenter", "startRecord: singHighStartMs=" + startMls);
            }
            params.startMs = isSingHigh ? startMls : beginMls + session.getStartMls();
        }

        // The segment file is created before the start listener is set, so onPrepareRecord and
        // onStartRecord see the new current segment.
        String outpath = session.generatorSegmentFile(beginMls, session.isOpenAccompany());
        session.getCurrentSegment().mARId = arMaterialId;
        Logger.log("SvRecordPresenter", SystemClock.elapsedRealtime() + ".start mls -> " + params.startMs + " end mls->" + session.getEndMls() + " path->" + outpath);
        setStartListener();
        recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
        // The 3 s recorder delay is used only when the window start leaves room for the full
        // lead-in.
        boolean needDelay = isSingHigh && session.getStartMls() > 3000;
        params.destPath = outpath;
        params.delayTime = needDelay ? 3000 : 0;
        seekAndPlayBgm();
        if (session.getCurrentSegment() != null) {
            // Stores whether this segment captured the microphone.
            session.getCurrentSegment().hasUserVoice = params.r_record_audio;
        }
        recordManager.startRecordVideo(params);
    }

    /**
     * Builds a fresh MediaPlayer for MP3 songs without accompaniment, releasing any previous one.
     * Preparation is async, and bgmPrepared becomes true in its callback.
     */
    @Override
    public void prepareBgm() {
        try {
            if (isMp3Bgm()) {
                if (bgmPlayer != null) {
                    bgmPlayer.stop();
                    bgmPlayer.release();
                }
                bgmPlayer = new MediaPlayer();
                bgmPlayer.reset();
                bgmPlayer.setDataSource(session.getAudioPath());
                bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        bgmPrepared = true;
                    }
                });
                bgmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });
                bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                bgmPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // On any setup error the player is released and dropped, so the MP3 playback paths see
            // no player.
            if (bgmPlayer != null) {
                bgmPlayer.release();
                bgmPlayer = null;
            }
            bgmPrepared = false;
        }
    }

    private boolean isMp3Bgm() {
        return session != null && session.isAudioFileTypeMP3() && !session.isOpenAccompany();
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException on a released player; any exception here
     * counts as not playing.
     */
    private boolean isBgmPlaying() {
        try {
            return bgmPlayer != null && bgmPrepared && bgmPlayer.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Resumes the song where the last segment ended. For example, a previous end of 5000 and
     * window start 20000 seek to 25000.
     */
    private void seekAndPlayBgm() {
        if (isMp3Bgm() && !isBgmPlaying()) {
            long beginMls = 0;
            RecordFileSegment seg = session.getCurrentSegment();
            if (seg != null) {
                beginMls = seg.endms;
            }
            if (bgmPlayer != null) {
                bgmPlayer.seekTo((int) (beginMls + session.getStartMls()));
                bgmPlayer.start();
            }
        }
    }

    private void pauseBgm() {
        if (isMp3Bgm() && isBgmPlaying() && bgmPlayer != null) {
            bgmPlayer.pause();
        }
    }

    private void releaseBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
    }

    /**
     * Maps the remaining time to a shown second: 0 or less gives 0, up to 1000 gives 1, up to 2000
     * gives 2, up to 3000 gives 3, and anything longer -1. For example, 2500 gives 3.
     */
    @Override
    public void onCountdownTick(long millisUntilFinished) {
        int sec = -1;
        if (millisUntilFinished <= 0) {
            sec = 0;
        } else if (millisUntilFinished <= 1000) {
            sec = 1;
        } else if (millisUntilFinished <= 2000) {
            sec = 2;
        } else if (millisUntilFinished <= 3000) {
            sec = 3;
        }
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "onTick sec : " + sec + ",ms : " + millisUntilFinished);
        }
        if (isAccompanyRecording()) {
            sendMessage(35, Message.obtain(null, 0, sec, 0));
        }
        // Message 27 is sent only while the UI is in mode 3.
        if (recordStatus == 3) {
            sendMessage(27, Message.obtain(null, 0, sec, 0));
        }
    }

    /**
     * A null message is replaced by a fresh one. Off the main thread the message is posted to the
     * handler, so view.handleMessage only runs on the main thread.
     */
    @Override
    public void sendMessage(int what, Message msg) {
        if (msg == null) {
            msg = Message.obtain();
        }
        msg.what = what;
        if (isMainThread()) {
            view.handleMessage(msg);
        } else {
            final Message fMsg = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.handleMessage(fMsg);
                }
            });
        }
    }

    @Override
    public void onModeChanged(int mode) {
        // When returning to mode 0, songs whose h5Source is "5" or "8" are dropped completely,
        // including the cached entity and PCM file.
        recordStatus = mode;
        AudioEntity entity = session.getAudioEntity();
        if (entity != null && mode == 0) {
            switch (entity.h5Source) {
                case "5":
                case "8":
                    stopSingHighAudio();
                    session.clearAudioInfo();
                    audioEntity = null;
                    playDurationMs = 0;
                    clearAccompanyPcm();
                    break;
                default:
                    break;
            }
        }
        if (recordStatus == 8) {
            stopSingHighAudio();
        }
        view.switchMode(mode);
    }

    /**
     * Null is ignored and the previous speed is kept.
     */
    @Override
    public void setSelectedSpeed(SpeedItem speedValue) {
        if (speedValue != null) {
            currentSpeed = speedValue;
            this.speedValue = speedValue.speedId;
        }
    }

    @Override
    public SpeedItem getSelectedSpeed() {
        return currentSpeed;
    }

    @Override
    public List<SpeedItem> getSpeedList() {
        // speedList is assigned before findSpeed runs, because findSpeed calls getSpeedList and
        // would otherwise recurse.
        if (speedList == null) {
            speedList = SpeedItem.getSpeedItems();
            currentSpeed = findSpeed(speedValue);
        }
        return speedList;
    }

    /**
     * Starts the chain mergeSegments → mergeVideo → replaceBgm → snapshotCover → openPublish. An
     * empty recording fails at once, which also clears merging; otherwise the old merge output is
     * removed first.
     */
    @Override
    public void finishRecord() {
        if (!merging) {
            merging = true;
            if (recordManager != null) {
                if (session.isEmptyRecord()) {
                    onMergeFailed();
                } else {
                    view.showErrorDialog(3);
                    session.remove(session.getMergePath());
                    mergeSegments();
                    SvSoundEffectHelper.getInstance().prepareAccompany(recordManager, session);
                }
            }
        }
    }

    @Override
    public void setTimeLimit(SvRecordTimeLimit timeLimit) {
        this.timeLimit = timeLimit;
        // Without a song the session window ends at the new maximum.
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    /**
     * Priority: the song-segment duration for chuanchuan recording, then the multi-show limit,
     * then the selected limit, then 5000.
     */
    @Override
    public int getMinDuration() {
        return session.isForChuanchuanRecord() ? (int) session.getAudioSegementEntity().getSegmentDuration() : session.isMultiShowMode() ? (int) session.getMultiShowRecordLimit() : timeLimit != null ? timeLimit.getMinMs() : 5000;
    }

    @Override
    public int getMaxDuration() {
        // Same order as getMinDuration, with 50 ms added to the multi-show limit and 15000 as the
        // default; for example, a 12000 limit gives 12000 min and 12050 max.
        return session.isForChuanchuanRecord() ? (int) session.getAudioSegementEntity().getSegmentDuration() : session.isMultiShowMode() ? (int) session.getMultiShowRecordLimit() + 50 : timeLimit != null ? timeLimit.getMaxMs() : 15000;
    }

    @Override
    public List<SvRecordTimeLimit> getTimeLimits() {
        // The list is built once. Chuanchuan recording gets a single pair; otherwise the two
        // resource arrays are paired by position up to the shorter length.
        if (timeLimitList == null || timeLimitList.isEmpty()) {
            if (session.isForChuanchuanRecord()) {
                timeLimitList = new ArrayList<>();
                timeLimitList.add(new SvRecordTimeLimit(getMinDuration(), getMaxDuration()));
                return timeLimitList;
            } else {
                Context context = view.getContext();
                int[] minTime = context.getResources().getIntArray(R.array.fx_record_min_limit);
                int[] maxTime = context.getResources().getIntArray(R.array.fx_record_max_limit);
                int len = Math.min(minTime.length, maxTime.length);
                timeLimitList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    timeLimitList.add(new SvRecordTimeLimit(minTime[i], maxTime[i]));
                }
            }
        }
        return timeLimitList;
    }

    @Override
    public int getTimeLimitIndex() {
        return timeLimitIndex;
    }

    @Override
    public void setTimeLimitIndex(int pos) {
        this.timeLimitIndex = pos;
        saveTimeLimit();
    }

    /**
     * Saves the index on the session and the current timeLimit as JSON in preferences.
     */
    public void saveTimeLimit() {
        session.setRecordLimitIndex(timeLimitIndex);
        SpUtils.put(view.getContext(), "CURRENT_SV_RECORD_TIME_LIMIT", JsonUtils2.toJson(timeLimit));
    }

    /**
     * Restores preferences and config defaults, then chooses timeLimitIndex and derives timeLimit
     * from it. When editing a draft, the draft's own accompaniment state is kept instead of the
     * saved preference.
     */
    public void loadState() {
        String limit = (String) SpUtils.get(view.getContext(), "CURRENT_SV_RECORD_TIME_LIMIT", "");
        timeLimit = JsonUtils2.fromJson(limit, SvRecordTimeLimit.class);
        accompanyLrcDefault = DKConfigHelper.getInt("sv_accompany_default_lrc_state", 1) == 1;
        noAccompanyLrcDefault = DKConfigHelper.getInt("sv_no_accompany_default_lrc_state", 0) == 1;
        vodModeDefault = DKConfigHelper.getInt("shortvideo_vod_mode_state", 0) == 1;
        if (!SessionManager.getInstance().isFromDraft()) {
            session.setOpenAccompany((Boolean) SpUtils.get(view.getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", vodModeDefault));
        }
        if (session.isOpenAccompany()) {
            lyricShow = (Boolean) SpUtils.get(view.getContext(), "SAVE_ACCOMPANY_LYRIC_SHOW_STATUS", accompanyLrcDefault);
        } else {
            lyricShow = noAccompanyLrcDefault;
        }

        // durationType is one-based; after subtracting 1, anything outside 0..2 becomes 0. For
        // example, 2 gives 1 and 0 gives 0.
        int index = PublishManager.getInstance().getInt("durationType", 0);
        index = index - 1;
        if (index < 0 || index > 2) {
            index = 0;
        }
        if (Logger.debugEnabled) {
            Logger.log("SvRecordPresenter", "limit firstInitIndex : " + index);
        }
        // With publish state ready, or with footage already recorded, the session's saved index
        // wins and the default is used only when it is negative; limitRestored is true only in the
        // recorded-footage case.
        if (PublishManager.getInstance().isStateReady()) {
            timeLimitIndex = session.getRecordLimitIndex();
            Logger.log("SvRecordPresenter", "limit cache index: " + timeLimitIndex);
            if (timeLimitIndex < 0) {
                timeLimitIndex = index;
            }
            limitRestored = false;
        } else {
            if (session.getRecordedDuration() > 0) {
                Logger.log("SvRecordPresenter", "limit record");
                timeLimitIndex = session.getRecordLimitIndex();
                Logger.log("SvRecordPresenter", "limit record index: " + timeLimitIndex);
                if (timeLimitIndex < 0) {
                    timeLimitIndex = index;
                }
                limitRestored = true;
            } else {
                timeLimitIndex = index;
                limitRestored = false;
            }
        }
        // Chuanchuan recording has a single limit entry, so its index is forced to 0.
        if (session.isForChuanchuanRecord()) {
            timeLimitIndex = 0;
        }
        timeLimit = getTimeLimits().get(timeLimitIndex);
        if (session.isMultiShowMode()) {
            limitRestored = false;
        }
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    /**
     * The segment leaves the list at once; its file is deleted on the IO scheduler, and the rest
     * of the work happens on the main thread afterwards.
     */
    private void deleteLastSegment() {
        List<RecordFileSegment> segments = session.getFileSegments();
        if (segments == null || segments.isEmpty())
            return;
        RecordFileSegment seg = segments.remove(segments.size() - 1);
        Logger.log("SvRecordPresenter", "remove last segment ->" + seg);
        Subscription s = rx.Observable.just(seg.path).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                String path = (String) o;
                return FileUtils2.delete(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object object) {
                // With no segments left the voice and accompaniment volumes go back to 5.
                if (session.isEmptyRecord()) {
                    session.setVoiceTrackVolume(5);
                    session.setAccompanyTrackVolume(5);
                }
                session.getRecordedDuration();
                // Recording may continue after a delete, and messages 38 and 25 refresh the view.
                recordCompleted = false;
                sendMessage(38, Message.obtain());
                sendMessage(25, Message.obtain());
            }
        }, new SimpleErrorAction());
        addSubscription(s);
    }

    /**
     * Clearing merging lets finishRecord start a new merge later.
     */
    private void onMergeFailed() {
        view.showErrorDialog(3);
        view.showToastRes(R.string.fx_sv_merge_failed);
        merging = false;
    }

    /**
     * 释放录制资源
     */
    private void releaseRecorder() {
        // Every listener is detached before release so recorder callbacks no longer reach the
        // presenter; the field is then nulled, which the null checks elsewhere rely on.
        if (recordManager != null) {
            recordManager.setOnPreparedListener(null);
            recordManager.setOnErrorListener(null);
            recordManager.setOnCompletionListener(null);
            recordManager.setOnFirstFrameRenderListener(null);
            recordManager.setOnInfoListener(null);
            recordManager.setOnSeekCompletion(null);
            recordManager.setOnStartRecordListener(null);
            recordManager.setSurfaceChangedListener(null);
            recordManager.release();
            recordManager = null;
        }
    }

    /**
     * Set only for the duration of a recording. onPrepareRecord moves recordState from 4 to 1 and
     * applies speed and headset mode, and onStartRecord lets onRecordFrame begin tracking the
     * segment.
     */
    private MVController.OnStartRecordListener startRecordListener = new MVController.OnStartRecordListener() {
        @Override
        public void onStartRecord(MVController mvController) {
            Logger.log("SvRecordPresenter", SystemClock.elapsedRealtime() + ". start record. speed : " + speedValue);
            recordStarted = true;
            sendMessage(26, Message.obtain());
        }

        @Override
        public void onPrepareRecord(MVController mvController) {
            recordState = 1;
            recordManager.setPlaySpeed(speedValue);
            recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
            playDurationMs = recordManager.getPlayDurationMs();
        }
    };

    private void setStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(startRecordListener);
        }
    }

    private void clearStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(null);
        }
    }

    /**
     * Recreates the composite if it is missing and ignores null subscriptions.
     */
    private void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    private void stopSingHighAudio() {
        // Only stops playback that startSingHighAudio started.
        if (singHighPending && audioEntity != null) {
            singHighPending = false;
            AudioPlaybackManager.getInstance().stop();
        }
    }

    private boolean isAccompanyRecording() {
        return session != null && session.hasMusic() && session.isAccompanyMode();
    }

    /**
     * Runs on every drawn frame, but only while recordState is 1. Message 25 carries progress each
     * frame; after the recorder reports its start, the segment end is advanced and the limits are
     * checked.
     */
    private void onRecordFrame() {
        if (recordState == 1) {
            long mls = recordManager.getRecordPositionMs();
            if (Logger.debugEnabled) {
                Logger.log("SvRecordPresenter", "recordPositionMs: " + mls);
            }
            sendMessage(25, Message.obtain());
            if (recordStarted) {
                RecordFileSegment seg = session.getCurrentSegment();
                boolean hasMusic = session.hasMusic();
                // The end only moves while the recorder reports play status 3 or record status 2
                // and no merge is running; the formulas match stopRecord.
                if (seg != null && (recordManager.getPlayStatus() == 3
                        || recordManager.getRecordStatus() == 2)
                        && !merging) {
                    if (session.isAudioFileTypeMP3()) {
                        seg.endms = seg.startms + mls;
                    } else {
                        long endMls = mls - session.getStartMls();
                        if (endMls > 0) {
                            if (!hasMusic)
                                endMls += seg.startms;
                            seg.endms = endMls;
                            if (Logger.debugEnabled) {
                                Logger.log("SvRecordPresenter", "record seg end : " + seg.endms);
                            }
                        }
                    }
                }

                boolean canRecord = canContinueRecord();
                if (!canRecord) {
                    // The merging check stops later frames from calling stopRecord and
                    // finishRecord again once the merge has begun.
                    if (!merging) {
                        stopRecord();
                        finishRecord();
                    }
                }
            }
        }
    }

    /**
     * Writes a concat list with one "file 'path'" line per segment, skipping null or empty paths,
     * then merges it. If the list file cannot be written, the merge fails.
     */
    private void mergeSegments() {
        StringBuilder builder = new StringBuilder();
        // The session is registered with SessionManager before the merge.
        SessionManager.getInstance().updateSession(session);
        List<RecordFileSegment> segments = session.getFileSegments();
        int size = segments.size();
        int i = 0;
        for (RecordFileSegment seg : segments) {
            if (seg != null) {
                String path = seg.path;
                if (!TextUtils.isEmpty(path)) {
                    builder.append("file ").append("'").append(path).append("'");
                    i++;
                    if (i < size)
                        builder.append("\n");
                }
            }
        }

        String mergePath = session.generateMergeInputPath();
        boolean success = FileIoUtils.writeString(mergePath, builder.toString(), false);
        if (success) {
            mergeVideo();
        } else {
            if (merging) {
                onMergeFailed();
            }
        }
    }

    /**
     * Merges the listed segments into the session merge path; only success continues to
     * onMergeDone.
     */
    private void mergeVideo() {
        VideoMergeApi mergeApi = new VideoMergeApi(session.generateMergeInputPath(),
                session.generateMergePath());
        mergeApi.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess() {
                onMergeDone();
            }

            @Override
            public void onFailed() {
                // A failure reported after merging was cleared does nothing.
                if (merging) {
                    onMergeFailed();
                }
            }
        });
        mergeApi.execute(true);
    }

    private void onMergeDone() {
        replaceBgm();
    }


    /**
     * The song's audio is written into the merge only when a song is set without accompaniment;
     * otherwise the merge goes straight to the cover step.
     */
    private void replaceBgm() {
        if (!session.hasMusic()) {
            generateCover();
        } else {
            if (session.isOpenAccompany()) {
                generateCover();
            } else {
                Logger.log("SvRecordPresenter", "replace bgm");
                final String mTempFile = session.generateTempMp4File();
                String audioFile = session.getAudioPath();
                int startTimeMs = (int) session.getStartMls();
                // For MP3 songs the played window is first cut to an m4a named by the MD5 of the
                // song path. The cut runs from the window start to start + recorded + 100 ms,
                // capped at the window end, so the replace offset becomes 0. For example, start
                // 20000, 9000 recorded and end 40000 give 20000 to 29100.
                if (isMp3Bgm()) {
                    String audioOut = DirUtils.getDir(AppGlobal.getApplication()).getAbsolutePath();
                    audioOut = audioOut + "/" + Md5Utils.md5(audioFile) + ".m4a";
                    if (FileIoUtils.exists(audioOut)) {
                        FileIoUtils.delete(new File(audioOut));
                    }
                    long startAudio = session.getStartMls();
                    long endAudio = session.getStartMls() + session.getRecordedDuration() + 100;
                    endAudio = Math.min(endAudio, session.getEndMls());
                    Logger.log("SvRecordPresenter", "start cut audio before merge cutStart = " + startAudio + "  cutEnd = " + endAudio);
                    new AudioTranscodeApi(audioFile, (int) startAudio, (int) endAudio, audioOut).execute(false);
                    Logger.log("SvRecordPresenter", "end cut audio after merge");
                    audioFile = audioOut;
                    startTimeMs = 0;
                }
                AudioReplaceApi replaceApi = new AudioReplaceApi(session.getMergePath(), audioFile,
                        startTimeMs, mTempFile, true);
                replaceApi.setCallback(new IProcessCallback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    // The output with the new audio becomes the merge and origin merge path, and
                    // the raw merge file is removed.
                    @Override
                    public void onSuccess() {
                        String rawFile = session.getMergePath();
                        session.setMergePath(mTempFile);
                        session.setOriginMergePath(mTempFile);
                        if (!session.isAccompanyMode() && session.hasMusic()) {
                        }
                        session.remove(rawFile);
                        generateCover();
                    }

                    @Override
                    public void onFailed() {
                        // On failure the merge without replaced audio still goes on to the cover
                        // and publish steps.
                        generateCover();
                    }
                });
                replaceApi.execute(true);
            }
        }
    }

    private void generateCover() {
        snapshotCover();
    }

    /**
     * Takes the frame at 0 as the cover. In multi-show mode it is used only as the preview cover.
     * Width and height come from probing the merged file when that succeeds.
     */
    private void snapshotCover() {
        String coverPath = session.generateTempCoverPath();
        VideoSnapshotApi snapshotApi = new VideoSnapshotApi(session.getMergePath(), coverPath, 0);
        snapshotApi.execute(false);
        if (!session.isMultiShowMode()) {
            session.setVideoCover(coverPath);
            session.setGifCover(coverPath);
        }
        session.mPreviewCover = coverPath;
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(session.getMergePath());
        if (mediaInfo != null) {
            session.setVideoWidth(mediaInfo.width);
            session.setVideoHeight(mediaInfo.height);
        }
        openPublish();
    }

    /**
     * Runs at the end of the merge chain and clears merging. The recorder is released with
     * releaseForPublish before the publish page opens.
     */
    private void openPublish() {
        // Accompaniment mode is recorded on the session, and a clone of its audio entity is kept;
        // a failed clone is only printed, so the publish page still opens.
        view.showErrorDialog(3);
        if (recordManager != null) {
            recordManager.releaseForPublish();
        }
        try {
            session.isOrgAccompanyMode = session.isAccompanyMode();
            if (session.isOrgAccompanyMode) {
                AudioEntity orgAudioEntity = (AudioEntity) session.getAudioEntity().clone();
                session.setOrgAudioEntity(orgAudioEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_record_page", true);
        PublishShortVideoActivity.startWithBundle(view.getContext(), bundle);
        merging = false;
    }

    /**
     * Created once; later calls keep the existing controller.
     */
    private void initFilterController() {
        if (filterController == null) {
            filterController = ControllerFactory.getInstance().getFilters((Activity) view.getContext());
            accompanyDefault = filterController.isEnabled();
        }
    }

    /**
     * Sends messages 31 and 29, then loads the gallery cover thumbnail.
     */
    private void startPreview() {
        sendMessage(31, Message.obtain());
        sendMessage(29, Message.obtain());
        loadCovers();
    }

    /**
     * The loader is created and registered once with this presenter as its listener, so media
     * changes reach onContentChanged and run this again. The query is subscribed on the IO
     * scheduler without switching threads, so sendMessage posts the result to the handler.
     */
    private void loadCovers() {
        if (thumbnailLoader == null) {
            thumbnailLoader = new LocalVideoLoader();
            thumbnailLoader.register();
            thumbnailLoader.setListener(this);
        }
        Subscription s = thumbnailLoader.query(3).subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object object) {
                        Cursor cursor = (Cursor) object;
                        loadCover(cursor);
                    }

                    // Uses the first existing video in the cursor as the cover thumbnail.
                    public void loadCover(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Column 1 of the cursor is read as the file path.
                                String path = cursor.getString(1);
                                if (Logger.debugEnabled) {
                                    Logger.log("SvRecordPresenter", "cover path : " + path);
                                }
                                if (FileIoUtils.exists(path)) {
                                    try {
                                        // The thumbnail is cut to a 25 dp square, then rounded
                                        // with a white border before being sent as message 39.
                                        int TARGET_SIZE_MICRO_THUMBNAIL = ScreenUtils.dp2px(view.getContext(), 25.0F);
                                        Bitmap bit = ThumbnailUtils.createVideoThumbnail(path, 0);
                                        bit = ThumbnailUtils.extractThumbnail(bit, TARGET_SIZE_MICRO_THUMBNAIL,
                                                TARGET_SIZE_MICRO_THUMBNAIL, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                        bit = BitmapUtil.toRoundBitmap(bit, ScreenUtils.dp2px(view.getContext(), 5.0F),
                                                ScreenUtils.dp2px(view.getContext(), 3.0F), ScreenUtils.dp2px(view.getContext(), 2.0F), Color.WHITE);
                                        sendMessage(39, Message.obtain(null, 0, 0, 0, bit));
                                    } catch (Throwable e2) {
                                        if (Logger.debugEnabled) {
                                            Logger.log("SvRecordPresenter", ": " + Log.getStackTraceString(e2));
                                        }
                                    }
                                    // The loop stops at the first existing file, even when its
                                    // thumbnail fails.
                                    break;
                                }
                            }
                            cursor.close();
                        }
                    }
                }, new SimpleErrorAction());

        subscriptions.add(s);
    }

    /**
     * Plays the song for preview only before the first segment of an accompaniment recording. The
     * entity is built from the session once and reused until the song changes, and progress is
     * sent as message 34 with the preview adjustment in arg2.
     */
    private void startSingHighAudio() {
        if (isAccompanyRecording() && getRecordSession().getFileSegments().isEmpty()) {
            if (audioEntity == null) {
                audioEntity = new AudioEntity();
                audioEntity.path = session.getAudioPath();
                audioEntity.start = (int) session.getStartMls();
                audioEntity.end = (int) session.getEndMls();
                audioEntity.audio_id = session.getAudioId();
                audioEntity.audio_name = session.getAudioName();
                audioEntity.cover = session.getAudioCover();
                audioEntity.author_name = session.getAudioAuthor();
                audioEntity.hash = session.getAudioHash();
                audioEntity.is_user_audio = 1;
            }
            singHighPending = true;
            AudioPlaybackManager.getInstance().setProgressListener(new SVMediaPlayerHelper.ProgressListener() {
                @Override
                public void onProgress(long progress) {
                    sendMessage(34, Message.obtain(null, 0, (int) progress, session.getPreViewAdjust()));
                }
            });
            AudioPlaybackManager.getInstance().play(audioEntity, false);
        }
    }

    /**
     * Returns null when no item has the given speedId.
     */
    private SpeedItem findSpeed(int value) {
        List<SpeedItem> list = getSpeedList();
        for (SpeedItem item : list) {
            if (item.speedId == value)
                return item;
        }
        return null;
    }

    /**
     * The session's accompaniment PCM path is deleted on the IO scheduler.
     */
    private void clearAccompanyPcm() {
        Subscription subscription = rx.Observable.just(session.getAccompanyPcmPath())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object object) {
                        String path = (String) object;
                        FileUtils2.delete(path);
                    }
                }, new SimpleErrorAction());
        subscriptions.add(subscription);
    }

    /**
     * The zoom of the camera: the seek of the zoom gesture goes through the speed listener.
     */
    @Override
    public void setSpeed(int index, float speed) {
        setCameraZoom(index, speed);
    }

    @Override
    public float getSpeed() {
        return getCameraZoom();
    }

    @Override
    public void onMaterialSelected(SvDaojuItemEntity material) {
        setStickerMaterial(material);
    }

    /**
     * Checked before starting: no session, a running merge, unprepared multi-show sources or a
     * recording at its maximum all refuse.
     */
    @Override
    public boolean canRecord() {
        if (session == null || merging) {
            return false;
        }
        if (session.isMultiShowMode() && !session.isMultiShowAllPrepared()) {
            return false;
        }
        return session.getRecordedDuration() < getMaxDuration();
    }

    @Override
    public boolean isUploadAllowed() {
        return session != null && !session.isMultiShowMode();
    }

    @Override
    public boolean canShowMaterial() {
        return templateEnabled && isUploadAllowed();
    }

    @Override
    public boolean isPrepared() {
        return session != null && session.isMultiShowAllPrepared();
    }

    @Override
    public boolean isPreviewMode() {
        // Preview mode means preview playback is active and the recorder is neither starting nor
        // recording.
        return singHighPending && !isRecording();
    }

    /**
     * Stops the countdown and then the recording.
     */
    @Override
    public void pauseRecord() {
        countingDown = false;
        cancelCountdown();
        stopRecord();
    }

    @Override
    public void setCameraZoom(int maxZoom, float newdis) {
        if (cameraWrapper != null) {
            cameraWrapper.setCameraZoom(maxZoom, newdis);
        }
    }

    @Override
    public float getCameraZoom() {
        return cameraWrapper != null ? cameraWrapper.getCameraZoom() : 0f;
    }

    /**
     * Countdown ticking every 500 ms that calls back into the presenter and starts recording when
     * it finishes. It holds the presenter through a WeakReference so a pending timer does not keep
     * the presenter alive.
     */
    private static class RecordCountDownHelper extends CountDownTimer2 {

        private long durationMs;
        private WeakReference<RecordContract.RecordPresenter> presenterRef;

        public RecordCountDownHelper(RecordContract.RecordPresenter presenter, long millisInFuture) {
            super(millisInFuture, 500);
            this.durationMs = millisInFuture;
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RecordContract.RecordPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountdownTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            // The final tick of 0 shows the last second before startRecord runs.
            RecordContract.RecordPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountdownTick(0);
                presenter.startRecord();
            }
        }
    }
}
