/*
 * Drives the preview-and-edit page for a recorded short video by binding one working RecordSession
 * to the player view, filter list, lyric display, song recognition and track volume controls. The
 * constructor restores the session and keeps a cloned copy for rollback; onSurfaceViewCreated sets
 * the data source and player listeners, and onPrepared then applies mute, volume, DJ and filter
 * state. Every start of playback restarts lyric polling on the view's handler and schedules time
 * effects tagged with taskId, so pausing, cancelling or rescheduling makes older effect posts do
 * nothing. Music replacement remuxes audio off the main thread and posts onMusicReplaced back to
 * the handler, which swaps the session paths, reloads the player and deletes stale files. goBack
 * deletes files made during editing and hands originalSession back to SessionManager.
 */
package com.zaltatro.fanxing.shortvideo.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.zaltatro.common.update.EncodeModeHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.EditContract;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.manager.SongSelectManager;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.utils.asyn.AsyncTask;
import com.zaltatro.shortvideo.media.utils.asyn.IResult;
import com.zaltatro.shortvideo.media.utils.asyn.ITask;
import com.zaltatro.shortvideo.media.utils.asyn.ITaskHost;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.FingerHelper;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectEditFragment;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.ScrollFilterDelegate;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 预发布，修改音乐等操作
 */
public class SvPreviewEditPresenter implements EditContract.PanelListener, ITaskHost {
    /**
     * Working session that every edit writes to; it is null only when restoreSession finds
     * nothing, and handleArgs then asks the view to close the page.
     */
    private RecordSession session;
    /**
     * Cloned in handleArgs. goBack and onUseOriginalSoundClick read it, and the file cleanup
     * compares against its paths so that files it still points to are never deleted.
     */
    private RecordSession originalSession; // 备份的原始session,以便恢复使用。
    private EditContract.View view;
    private SvEditPlayView playView;

    private LyricManager lyricManager;
    private boolean hasLyric;
    /**
     * Taken from the view in the constructor after handleArgs has run; lyric polling, scheduled
     * time effects and the replace results all run through it.
     */
    private Handler handler;

    /**
     * Source id handed to SessionManager.getSession when the launching intent carries no "key_src"
     * extra.
     */
    private int defaultSource = 4;

    private FilterController filterManager;
    /**
     * Result of FilterManager.loadFilters in initController, reported unchanged through
     * isDjSupported.
     */
    private boolean djSupported;
    /**
     * Read from the session in handleArgs and onRestoreMusicClick and cleared after a successful
     * AudioReplaceApi run. It decides whether the volume entry is visible, whether a restore skips
     * the remux, and the default voice volume after a replacement.
     */
    private boolean hasUserVoice;

    private volatile boolean effectRequested = false;
    private volatile boolean visible = false;
    private volatile boolean resumed = false;
    /**
     * Flipped by toggleMute; while true the player audio is muted and the background track is set
     * to mapVolume(0), both in applyAccompanyMute and in onPrepared.
     */
    private boolean audioMuted = false;

    /**
     * Set just before launching the sound effect page or the video edit page.
     */
    private long savedPosition; // 保存按钮点击前的播放位置

    /**
     * Picked entity from the music chooser; it is only applied later in onResume through
     * applyPendingMusic, together with musicPickedPending.
     */
    private AudioEntity replacedAudio;
    private CompositeSubscription subscriptions;
    private Subscription distinguishSubscription;

    /**
     * Set by onMusicReplaced; the next prepareLyric consumes it and reports whether the new lyric
     * loaded.
     */
    private boolean lyricPending = false;
    /**
     * Set when the player gets a new data source; the next onPrepared reapplies the session's
     * filter directly instead of going through selectFilter.
     */
    private boolean filterRestorePending = false;
    /**
     * Set on a successful pick from request 1001 and consumed exactly once by applyPendingMusic.
     */
    private boolean musicPickedPending = false;

    /**
     * Set by stopLyricSync and cleared by startLyricSync; progressTask and updateLyricProgress
     * return early while it is true, so a poll already queued does not reschedule itself.
     */
    private boolean lyricStopped = false;

    /**
     * Lyric poll that reposts itself every 200 ms. It ends when lyrics are stopped, when the
     * session has no audio hash, or when the handler queue is cleared; without a player it also
     * stops rescheduling.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (lyricStopped) {
                return;
            }
            RecordSession session = SvPreviewEditPresenter.this.session;
            if (session == null || TextUtils.isEmpty(session.getAudioHash())) {
                return;
            }
            if (playView != null) {
                // Example: with startMls 3000 and the player at 1500, the lyric is synced to 4500
                // ms of the song, to which updateLyricProgress then adds adjustMs.
                long currentMls = session.getStartMls() + playView.getCurrentPosition();//绝对时间，seek无关
                updateLyricAt(currentMls);
            }
            scheduleProgressUpdate(200);
        }
    };

    /**
     * Order matters: view is assigned first because restoreSession reads the Activity intent
     * through it, and handler is assigned only after handleArgs, so nothing reached from
     * handleArgs can post. onSessionLoaded is only sent when a session was found.
     */
    public SvPreviewEditPresenter(EditContract.View iView, Bundle savedInstanceState, Intent intent) {
        this.view = iView;
        handleArgs(savedInstanceState);
        readFromIntent(intent);
        initController();
        iView.setPresenter(this);
        handler = iView.getHandler();
        if (session != null) {
            view.onSessionLoaded();
        }
    }

    private void readFromIntent(Intent intent) {
        // When true, the first onPrepared selects filter 0 instead of looking up the session's
        // filter, then clears the flag.
        fromRecordPage = intent.getBooleanExtra("from_record_page", false);
    }

    /**
     * Builds the FilterManager only once; the boolean from loadFilters doubles as the DJ support
     * flag.
     */
    private void initController() {
        if (filterManager == null) {
            FilterManager iFilter = new FilterManager(view.getContext());
            djSupported = iFilter.loadFilters();
            filterManager = iFilter;
        }
    }

    /**
     * Dereferences session without a check; applyDjEffect tests for null before calling it.
     */
    public boolean hasDjSource() {
        return session.hasDJSource();
    }


    /**
     * Clears the stop flag first, so a later progressTask run is allowed even when nothing starts
     * here. When lyrics can show, it resets the row at the raw player position and then runs
     * progressTask inline, which syncs to startMls plus position and reposts every 200 ms.
     */
    private void startLyricSync() {
        lyricStopped = false;
        // Before the player is ready there is nothing to follow: startPlayback starts the sync.
        if (canShowLyric() && playView != null) {
            view.setLyricVisible(true);
            long playPosition = playView.getCurrentPosition();
            long duration = playView.getDuration();
            Logger.debug("SvPreviewEditPresenter", "playPosition " + playPosition);
            Logger.debug("SvPreviewEditPresenter", "duration " + duration);

            updateLyricProgress(true, playPosition);
            if (progressTask != null) {
                progressTask.run(); // execute immediately
            }
        }
    }

    /**
     * Recomputes lyric, song label and recognition, then entry states: sound effects need
     * accompany mode outside multi-show; the volume entry needs music and user voice outside
     * multi-show and upload mode; Ting-sourced videos cannot change music.
     */
    @Override
    public void refreshEditState() {
        prepareLyric();
        refreshSongInfo();
        recognizeSong();
        if (session != null) {
            boolean ting = session.isUgcFromTing();
            view.setSoundEffectEnabled(session.isAccompanyMode() && !session.isMultiShowMode());
            view.setVolumeEntryVisible(!session.isMultiShowMode()
                    && !session.isUploadMode()
                    && session.hasMusic()
                    && hasUserVoice);
            view.setChangeMusicEnabled(!ting);
            view.setTingMode(ting);
        }
    }

    /**
     * Does nothing when the index equals selectedFilterIndex; since that starts at -1, the first
     * call always applies. Otherwise it updates the manager, the view and the session filter, then
     * reports the filter's android identity, or an empty string when there is none.
     */
    @Override
    public void selectFilter(int index) {
        if (selectedFilterIndex != index) {
            selectedFilterIndex = index;
            filterManager.select(index);
            view.onFilterSelected(filterManager.getSelectedIndex());

            SVFilterDataEntity filterData = filterManager.getSelectedFilter();
            session.setFilterData(filterData);

            String identify = "";
            if (filterData != null && filterData.getAndroid_identity() != null) {
                identify = filterData.getAndroid_identity();
            }
            StatisticsReporter.report("dk_record_edit_filter_select", identify);
        }
    }

    /**
     * Same as selectFilter for swipe gestures, except that the view is told through
     * onFilterScrolled after the session has been updated.
     */
    @Override
    public void selectFilterFromScroll(int index) {
        if (selectedFilterIndex != index) {
            selectedFilterIndex = index;
            filterManager.select(index);

            SVFilterDataEntity filterData = filterManager.getSelectedFilter();
            session.setFilterData(filterData);
            view.onFilterScrolled(filterManager.getSelectedIndex());

            String identify = "";
            if (filterData != null && filterData.getAndroid_identity() != null) {
                identify = filterData.getAndroid_identity();
            }
            StatisticsReporter.report("dk_record_edit_filter_select", identify);
        }
    }

    /**
     * Blends two filters during a swipe. With DIRECTION_SAME the pair is position and the next
     * filter, clamped to the last one: position 2 of 5 pairs filters 2 and 3, position 2 of 3
     * pairs 2 with itself. Otherwise position is paired with the selected filter. An offset of 0.3
     * passes 0.7 as the last argument.
     */
    @Override
    public void onFilterScrolling(int position, float positionOffset, int positionOffsetPixels, int direction) {
        String filterLeft;
        float strengthLeft;
        String filterRight;
        float strengthRight;
        if (direction == ScrollFilterDelegate.DIRECTION_SAME) {
            int rightIndex = position + 1;
            rightIndex = Math.min(rightIndex, filterManager.getCount() - 1);
            filterLeft = filterManager.getFilterPath(position);
            strengthLeft = filterManager.getStrength(position);
            filterRight = filterManager.getFilterPath(rightIndex);
            strengthRight = filterManager.getStrength(rightIndex);
        } else {
            filterLeft = filterManager.getFilterPath(position);
            strengthLeft = filterManager.getStrength(position);
            filterRight = filterManager.getFilterPath(selectedFilterIndex);
            strengthRight = filterManager.getStrength(selectedFilterIndex);
        }
        if (playView != null) {
            // Empty paths are turned into null before they reach the effect wrapper.
            if (TextUtils.isEmpty(filterLeft)) {
                filterLeft = null;
            }
            if (TextUtils.isEmpty(filterRight)) {
                filterRight = null;
            }
            playView.getEditEffectWrapper()
                    .filterSwitch(filterLeft, strengthLeft, filterRight, strengthRight, 1 - positionOffset);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterManager;
    }

    @Override
    public boolean isDjSupported() {
        return djSupported;
    }

    @Override
    public int getSelectedFilterIndex() {
        return selectedFilterIndex;
    }

    @Override
    public void setFilterView(FilterContract.FilterListener iFilterView) {

    }

    /**
     * Takes a pooled Message when the caller passes null; onPrepared uses what 1 with the duration
     * in arg1.
     */
    @Override
    public void sendViewMessage(int what, Message msg) {
        if (msg == null) {
            msg = Message.obtain();
        }
        msg.what = what;
        view.sendMessage(msg);
    }

    /**
     * Makes sure the first audio effect node is a reverb node spanning 0 to the recorded duration
     * with index -1. An empty list gets a type 6 node; a list whose head is not reverb gets a type
     * -1 node inserted at the front. In both cases the node goes into the getAEParams list and
     * through addAENode.
     */
    private void addReverbEffect(){
        if(session == null){
            return;
        }
        ArrayList<EffectParam> nodes = session.getAEParams();
        if (ListUtils.isEmpty(nodes)) {
            EffectParam effectParam = new EffectParam(6, 0, (int) session.getRecordedDuration());
            effectParam.setReverbMode(true);
            effectParam.setmIndex(-1);
            nodes.add(0, effectParam);
            session.addAENode(effectParam);
        } else {
            EffectParam node = nodes.get(0);
            if(!node.isReverbMode()){
                EffectParam effectParam = new EffectParam(-1, 0, (int) session.getRecordedDuration());
                effectParam.setReverbMode(true);
                effectParam.setmIndex(-1);
                nodes.add(0, effectParam);
                session.addAENode(effectParam);
            }
        }
    }

    /**
     * Lyrics are turned off (manager released, polling stopped, view hidden) when there is no
     * session, no audio hash, a Ting source, or the load fails. Otherwise visibility follows
     * canShowLyric.
     */
    private void prepareLyric() {
        RecordSession session = this.session;
        if (session == null || TextUtils.isEmpty(session.getAudioHash()) || session.isUgcFromTing()) {
            hasLyric = false;
            if (lyricManager != null) {
                lyricManager.release();
            }
            lyricManager = null;
            stopLyricSync();
            view.setLyricVisible(false);
        } else {
            hasLyric = loadLyricFile(session.getAudioHash());
            if (hasLyric) {
                if (canShowLyric()) {
                    view.setLyricVisible(true);
                } else {
                    view.setLyricVisible(false);
                }
            } else {
                hasLyric = false;
                if (lyricManager != null) {
                    lyricManager.release();
                }
                lyricManager = null;
                stopLyricSync();
                view.setLyricVisible(false);
            }
        }

        // After a music replacement the result goes to the view: success needs at least two loaded
        // lines, and the recognition subscription is first dropped from the composite set.
        if (lyricPending) {
            lyricPending = false;
            boolean success = false;
            if (hasLyric && lyricManager != null) {
                LyricData lyricData = lyricManager.getLyricData();
                if (lyricData != null && lyricData.getLines().length >= 2) {
                    success = true;
                }
            }
            if (subscriptions != null && distinguishSubscription != null) {
                subscriptions.remove(distinguishSubscription);
            }
            view.onLyricLoaded(success);
        }
    }

    /**
     * The hash only gates the load; the file comes from session.getLyricPath(). The manager is
     * created and attached to the lyric view even when the file is missing, and a thrown exception
     * is logged and counted as no lyric.
     */
    private boolean loadLyricFile(String localHash) {
        boolean loadLryic = false;
        if (!TextUtils.isEmpty(localHash)) {
            if (lyricManager == null) {
                lyricManager = LyricManager.create();
                lyricManager.attachView(view.getLyricView());
            }
            String lyricPath = session.getLyricPath();
            if (FileUtils2.exists(lyricPath)) {
                LyricLoadResult result = null;
                try {
                    result = lyricManager.loadLyric(lyricPath);
                } catch (Exception e) {
                    Logger.debug("SvPreviewEditPresenter", Log.getStackTraceString(e));
                }
                if (result != null && result.lyricData != null) {
                    loadLryic = true;
                    lyricManager.setLyricData(result.lyricData);
                }
            }
        }
        return loadLryic;
    }

    private void scheduleProgressUpdate(long delay) {
        // Removing first keeps at most one poll in the queue; a delay of 0 posts it for the next
        // loop turn.
        handler.removeCallbacks(progressTask);
        if (delay != 0) {
            handler.postDelayed(progressTask, delay);
        } else {
            handler.post(progressTask);
        }
    }

    /**
     * 针对播放的位置(seek无关)更新歌词。
     */
    private void updateLyricAt(long position) {
        updateLyricProgress(false, position);
    }

    /**
     * reset rewinds the row before seeking. The sync position adds the session's adjustMs, so
     * adjustMs -200 with position 4500 syncs to 4300.
     */
    private void updateLyricProgress(boolean reset, long position) {
        Logger.debug("SvPreviewEditPresenter", "updateLyricProgress: isStoped : " + lyricStopped + "canShowLyric: " + canShowLyric());
        if (lyricStopped) {
            return;
        }

        if (!canShowLyric()) {
            return;
        }

        if (lyricManager != null) {
            if (reset) {
                lyricManager.resetRow();
            }
            lyricManager.syncPosition(session.getAdjustMs() + position);
            lyricManager.refresh();
        }
    }

    private void stopLyricSync() {
        lyricStopped = true;
        // Before the constructor assigns handler nothing can have been posted to it.
        if (handler != null) {
            // Only the lyric poll is removed; scheduled time effects stay queued.
            handler.removeCallbacks(progressTask);
        }
    }

    /**
     * Needs both the user's toggle and a loaded lyric, and dereferences session without a null
     * check.
     */
    private boolean canShowLyric() {
        return session.isShowLyric() && hasLyric;
    }

    @Override
    public void onDestroy() {
        Logger.debug("SvPreviewEditPresenter", "onDestroy");
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        stopLyricSync();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (lyricManager != null) {
            lyricManager.release();
            lyricManager = null;
        }
        if (playView != null) {
            playView.stop();
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        session.setSrc(4);
        startPlayback();
        SessionManager.getInstance().cancel();
        applyPendingMusic();
    }

    private void applyPendingMusic() {
        // Runs once per pick. The recognition subscription leaves the composite set before the
        // picked audio replaces the music without reset.
        if (musicPickedPending) {
            musicPickedPending = false;
            if (replacedAudio != null) {
                if (subscriptions != null && distinguishSubscription != null) {
                    subscriptions.remove(distinguishSubscription);
                }
                replaceMusic(replacedAudio, false);
            }
        }
    }

    @Override
    public void onPause() {
        // Cancelling, stopping lyrics and pausing only happen when a player view was attached.
        resumed = false;
        Logger.debug("SvPreviewEditPresenter", "onPause");
        if (playView != null) {
            cancelPendingWork();
            stopLyricSync();
            playView.pause();
        }
        SessionManager.getInstance().reset();
    }

    /**
     * Called from onResume, seek completion and mute changes; each call restarts lyric sync and
     * reschedules every time effect from the current position.
     */
    private void startPlayback() {
        if (playView != null) {
            playView.start();

            startLyricSync();
            scheduleEffects();
        }
    }

    /**
     * Applies the effect at the current position straight away, bumps taskId, then in the
     * background re-reads the position and posts each node starting at or after it with a delay of
     * start minus position. Example: at 2000 ms a node at 5000 is posted 3000 ms later; nodes
     * before 2000 are skipped.
     */
    private void scheduleEffects() {
        int flag = session.checkEffectType(new RecordSession.EffectNode(-1, playView.getCurrentPosition() + 1));
        Logger.debug("SvPreviewEditPresenter", "start play with effect :" + flag);
        playView.getEditEffectWrapper().setTimeEffect(flag);

        taskId++;
        AsyncTask.loadAsync(this, new ITask<Void>() {
            final int capturedTaskId = taskId;

            @Override
            public Void produce() {
                try {
                    long mCurrentMls = playView.getCurrentPosition();
                    Logger.debug("SvPreviewEditPresenter", "current mls is :" + mCurrentMls);
                    int startEffect = session.checkEffectType(new RecordSession.EffectNode(-1, (int) mCurrentMls + 1));
                    Logger.debug("SvPreviewEditPresenter", "start effect is ->" + startEffect);
                    // A pause, replace or newer schedule raises taskId meanwhile, and then this
                    // stale task must not set the effect.
                    if (capturedTaskId == taskId) {
                        playView.getEditEffectWrapper().setTimeEffect(startEffect);
                    }

                    List<RecordSession.EffectNode> nodes = session.getNodes();
                    for (final RecordSession.EffectNode node : nodes) {
                        int effectType = session.checkEffectType(node);
                        if (node.getStartTime() >= mCurrentMls) {
                            final int finalEffectType = effectType;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.debug("SvPreviewEditPresenter", "taskId->" + capturedTaskId + " flag->" + taskId
                                                + " .intent to setEffect to " + finalEffectType + " at : " + node.getStartTime()
                                                + " now PlayPosition is :" + playView.getCurrentPosition());

                                        // Runs on the handler thread, so it checks again that no
                                        // newer schedule or cancel happened and that the player is
                                        // still playing.
                                        if (capturedTaskId == taskId && playView.isPlaying()) {
                                            playView.getEditEffectWrapper().setTimeEffect(finalEffectType);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, node.getStartTime() - mCurrentMls);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, new IResult<Void>() {
            @Override
            public void onResult(Void iResult) {
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Prefers the session parceled under "KEY_SAVE_SESSION_PUBLISH" and pushes it back into
     * SessionManager; otherwise it reads "key_src" from the launching Activity, defaulting to 4.
     * Both paths build a DJ entity from audio path, beats, chords and tonality when the session
     * has music but no entity. The view context must be an Activity.
     */
    private RecordSession restoreSession(Bundle savedInstanceState) {
        RecordSession session = null;
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_PUBLISH");
            if (session != null) {
                if (session.hasMusic() && session.getDJEntity() == null) {
                    AudioDJEntity djEntity = new AudioDJEntity();
                    djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(),
                            session.getAudioChords(), session.getAudioTonality());
                    session.setDJEntity(djEntity);
                }
                SessionManager.getInstance().updateSession(session);
                return session;
            }
        }

        Activity activity = (Activity) view.getContext();
        int src = activity.getIntent().getIntExtra("key_src", defaultSource);
        if(Logger.DEBUG) Logger.debug("SvPreviewEditPresenter", "preEdit src: " + src);

        session = SessionManager.getInstance().getSession(src);
        if (session != null && session.hasMusic() && session.getDJEntity() == null) {
            AudioDJEntity djEntity = new AudioDJEntity();
            djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(),
                    session.getAudioChords(), session.getAudioTonality());
            session.setDJEntity(djEntity);
        }
        return session;
    }

    /**
     * 每次调度或取消时递增，使已排定的音效任务失效
     */
    private volatile int taskId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("SvPreviewEditPresenter", "onActivityResult");
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            musicPickedPending = true;
            replacedAudio = (AudioEntity) data.getParcelableExtra("music");

            if (session != null) {
                session.updatePayAudioInfo(replacedAudio);
            }
            StatisticsReporter.onEvent("dk_publish_tab_song_success");
        } else if (requestCode == 1005 && playView != null) {
            session.setSrc(4);
            SvSoundEffectHelper.getInstance().addBackgroundAudio(playView, session);
        }
    }

    @Override
    public void selectMusic() {
        if (getSession().isMultiShowMode()) {
            view.showToast("参与合演不能更换音乐", Gravity.CENTER);
        } else if (getSession().isUgcFromTing()) {
            view.showToast("不能更换音乐", Gravity.CENTER);
        } else {
            Logger.debug("SvPreviewEditPresenter", "select music");
            Intent intent = new Intent();
            intent.setClass(view.getContext(), AudioChoiceActivity.class);
            intent.putExtra("audio_mode", 1);
            intent.putExtra("cur_record_duration", (int) session.getRecordedDuration());
            intent.putExtra("cur_record_max_duration", (int) session.getRecordedDuration());
            if (session.getTopicInfo() != null) {
                intent.putExtra("KEY_EXTRA_TOPIC", session.getTopicInfo());
            }
            ((Activity) view.getContext()).startActivityForResult(intent, 1001);

            StatisticsReporter.onEvent("dk_publish_tab_song");
        }
    }

    @Override
    public void openSoundEffect() {
        if (!getSession().isAccompanyMode()) {
            view.showToast("暂不支持添加音效", Gravity.CENTER);
        } else {
            if (playView != null) {
                SystemClock.elapsedRealtime();
                savedPosition = playView.getCurrentPosition();
                SvSoundEffectEditFragment.launch((Activity) view.getContext(), null, 1005);
            }
            effectRequested = true;
            StatisticsReporter.onEvent("dk_publish_audioeffect_click");
        }
    }

    @Override
    public void openVideoEdit() {
        if (playView != null) {
            savedPosition = playView.getCurrentPosition();
            EditShortVideoActivity.start(view.getContext());
        }
        effectRequested = true;
    }

    @Override
    public void setDjAudio(boolean isChecked, boolean isShowToast) {
        if (session.isOpenAccompany()) {
            view.setDjChecked(false);
            if (isChecked) {
                view.showToast("音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
            }
        } else {

            boolean addDjAudioEnable = applyDjEffect(isChecked, isShowToast);
            view.setDjChecked(addDjAudioEnable);
        }
    }

    /**
     * Returns the state in effect: false with no session; false with the session flag cleared when
     * there is no DJ source; false with the session flag untouched when accompaniment is open;
     * otherwise the requested state. Toasts need toast true, and the change toast only shows when
     * the state differs.
     */
    private boolean applyDjEffect(boolean addDjAudio, boolean toast) {
        if (session == null) {
            addDjAudio = false;
        } else {
            if (!hasDjSource()) {
                if (addDjAudio && toast) {
                    view.showToast("不支持使用DJ音效", Gravity.CENTER);
                }
                getSession().setAddDJAudio(false);
                addDjAudio = false;
            } else {
                if (getSession().isOpenAccompany()) {
                    if (addDjAudio && toast) {
                        view.showToast("音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
                    }
                    addDjAudio = false;
                } else {
                    boolean curDJMode = getSession().isAddDJAudio();
                    if (curDJMode != addDjAudio) {
                        if (toast) {
                            view.showToast(addDjAudio ? "DJ音效已应用于整段音乐" : "已取消整段音乐的DJ音效", Gravity.CENTER);
                        }
                    }
                    getSession().setAddDJAudio(addDjAudio);
                }
            }
        }
        return addDjAudio;
    }

    @Override
    public void setShowLyric(boolean check) {
        if (check) {
            if (!session.hasMusic()) {
                view.showToast("没有选择音乐，无法开启歌词", Gravity.CENTER);
                check = false;
            }
            if (!hasLyric) {
                view.showToast("没有找到当前音乐的歌词", Gravity.CENTER);
                check = false;
            }
        }
        session.setShowLyric(check);
        startLyricSync();
        view.setLyricVisible(canShowLyric());
    }

    /**
     * Creates the composite on first use and ignores null; onDestroy unsubscribes everything added
     * here.
     */
    private void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        if (s != null) {
            subscriptions.add(s);
        }
    }


    /**
     * Runs only in distinguish-song mode, and each call overwrites distinguishSubscription. A
     * result on the main thread unmutes if muted, which also restarts playback, and shows the
     * recognized name; errors go to SimpleErrorAction.
     */
    public void recognizeSong() {
        RecordSession session = getSession();
        if (session != null && session.isDistinguishSongMode()) {
            distinguishSubscription = FingerHelper.getInstance().distinguishSong(session, true, false,
                    true).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<AudioEntity>() {
                        @Override
                        public void call(AudioEntity audioEntity) {
                            if (isMuted()) {
                                toggleMute();
                            }
                            view.setSongName(audioEntity.audio_name);
                        }
                    }, new SimpleErrorAction());
            addSubscription(distinguishSubscription);
        }
    }

    @Override
    public void handleArgs(Bundle savedInstanceState) {
        session = restoreSession(savedInstanceState);
        if (session == null) {
            Log.d("SvPreviewEditPresenter", "handleArgs: mRecordSession==null");
            view.closePage();
        } else {
            session.setSrc(4);
            hasUserVoice = session.hasUserVoice();
            try {
                originalSession = (RecordSession) session.clone();
                AudioDJEntity djEntity = session.getDJEntity();
                if (djEntity != null) {
                    djEntity.setHasInit(false);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public boolean isDestroyed() {
        return view.isPageDestroyed();
    }

    @Override
    public boolean isAlive() {
        return !isDestroyed();
    }

    @Override
    public void onSurfaceViewCreated() {
        Logger.debug("SvPreviewEditPresenter", "onSurfaceViewCreated");

        if (session.isAccompanyMode() && !session.isMultiShowMode()) {
            addReverbEffect();
        }
        refreshAccompany();
        SvSoundEffectHelper.getInstance().addBackgroundAudio(playView, session);

        if (session.isUgcFromTing() && session.getOrigin() == 8) {
            applyTingAudio();
        } else {
            playView.setDataSource(session.getMergePath());
        }

        Logger.debug("SvPreviewEditPresenter", "setPlaySource:" + session.getMergePath());

        playView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer ep, int what, int extra) {
                // For the codes the log lines label as hardware decoder creation and decoding
                // errors, the hardware encoder switch is turned off.
                if (what == 20) {
                    EncodeModeHelper.getInstance().setHardwareEncoder(false);
                    Logger.info(EncodeModeHelper.TAG, "KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR DeviceId=" + ScreenUtils.getDeviceId(view.getContext()));
                } else if (what == 21) {
                    EncodeModeHelper.getInstance().setHardwareEncoder(false);
                    Logger.info(EncodeModeHelper.TAG, "KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION DeviceId=" + ScreenUtils.getDeviceId(view.getContext()));
                }
                return false;
            }
        });

        // Clears all handler work (lyric poll and pending effects), pauses and rewinds; the seek
        // listener below then restarts playback, so the preview loops.
        playView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer ep) {
                Logger.debug("SvPreviewEditPresenter", "MVController OnCompletionListener.onCompletion");
                handler.removeCallbacksAndMessages(null);
                refreshAccompany();
                playView.pause();
                playView.seekTo(0);
            }
        });

        // Every completed seek restarts playback and reschedules lyrics and effects.
        playView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer editPlayer) {
                startPlayback();
            }
        });

        // Fills in an unknown duration and sends it to the view, fills in a zero size, and
        // re-applies DJ without toasts. Only when resumed does it apply mute or accompaniment
        // volume and seek to 0, and that seek starts playback.
        playView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                if (session.getVideoDuration() <= 0) {
                    session.setVideoDuration(playView.getDuration());
                    sendViewMessage(1,
                            Message.obtain(null, 0, (int) session.getVideoDuration(), 0));
                }

                if (resumed) {
                    if (audioMuted) {
                        playView.setAudioMute(true);
                        playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().mapVolume(0));
                    } else {
                        playView.setAudioMute(false);
                        playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().mapVolume(session.getAccompanyTrackVolume()));
                    }

                    playView.seekTo(0);
                }

                if (session.getVideoWidth() == 0 || session.getVideoHeight() == 0) {
                    session.setVideoWidth(playView.getVideoWidth());
                    session.setVideoHeight(playView.getVideoHeight());
                }

                setDjAudio(getSession().isAddDJAudio(), false);
                // After a new data source selectFilter would return early because
                // selectedFilterIndex has not changed, so the stored filter is pushed to the
                // effect wrapper directly.
                if (filterRestorePending) {
                    filterRestorePending = false;
                    SVFilterDataEntity data = session.getFilterData();
                    if (data != null) {
                        playView.getEditEffectWrapper().filterSetOnlyOne(data.getModel(), data.getAndroid_strength());
                    }
                } else {
                    if (fromRecordPage) {
                        fromRecordPage = false;
                        selectFilter(0);
                    } else {
                        int index = filterManager.indexOf(session.getFilterData());
                        selectFilter(index);
                    }
                }
            }
        });

    }


    private void refreshAccompany() {
        if (session.isAccompanyMode()) {
        }
    }

    private void applyTingAudio() {
        // Replaces with the session's own audio entity, without reset.
        if (session.isUgcFromTing()) {
            replaceMusic(session.getAudioEntity(), false);
        }
    }

    @Override
    public void toggleMute() {
        // applyAccompanyMute also restarts playback.
        audioMuted = !audioMuted;
        applyAccompanyMute();
    }

    @Override
    public boolean isMuted() {
        return audioMuted;
    }


    /**
     * A null entity is ignored and an empty path only shows a toast. Otherwise loading is shown
     * and effects, lyric polling and playback are stopped before the work begins. In reset mode
     * the entity's accompaniment path is used instead of its own path.
     */
    @Override
    public void replaceMusic(final AudioEntity audio, final boolean isResetAudio) {
        if (audio != null) {
            Logger.debug("SvPreviewEditPresenter", "start to replace bgm.\n" + audio.toString());
            if (TextUtils.isEmpty(audio.path)) {
                view.showToast(R.string.fx_sv_error_music);
            } else {
                view.showLoading(true);

                cancelPendingWork();
                stopLyricSync();
                playView.pause();

                final String mTempFile = session.generateTempMp4File();

                Logger.debug("SvPreviewEditPresenter", "replace bgm args : ");
                Logger.debug("SvPreviewEditPresenter", "source : " + (audio.path));
                Logger.debug("SvPreviewEditPresenter", "raw mp4:" + (session.getMergePath()));
                Logger.debug("SvPreviewEditPresenter", "new mp4:" + (mTempFile));
                Logger.debug("SvPreviewEditPresenter", "start position :" + (audio.start));

                String realPath = isResetAudio ? audio.accompanyInfo.path : audio.path;
                int start = audio.start;
                //由mp3转成m4a
                if (session.isAudioFileTypeMP3()) {
                    String dir = com.zaltatro.fanxing.core.common.utils.StorageUtils.getSaveDir(AppGlobal.getApplication()).getAbsolutePath();
                    String m4aFile = dir + "/" + Md5Utils.md5(realPath) + ".m4a";
                    if (FileIoUtils.exists(m4aFile)) {
                        FileIoUtils.delete(new File(m4aFile));
                        Logger.debug("audioconv", "replace delete m4a file = " + m4aFile);
                    }
                    long cutBegin = audio.start;
                    long cutEnd = (audio.start + session.getRecordedDuration()) + 100;
                    long timeBegin = System.currentTimeMillis();
                    AudioTranscodeApi audioTransCode = new AudioTranscodeApi(realPath, (int) cutBegin, (int) cutEnd, m4aFile);
                    audioTransCode.execute(false);
                    long timeEnd = System.currentTimeMillis();
                    Logger.debug("audioconv", "replace  convert cutStart = " + cutBegin + " cutEnd = " + cutEnd + " cut = " + (cutEnd - cutBegin));
                    Logger.debug("audioconv", "replace  convert to m4a success = " + m4aFile + " useTime = " + (timeEnd - timeBegin));
                    realPath = m4aFile;
                    start = 0;
                }

                // Restoring while user voice exists skips the remux and passes a null temp file,
                // so the merge path is not changed.
                if (hasUserVoice && isResetAudio) {
                    onMusicReplaced(audio, null, null, isResetAudio);
                } else {
                    AudioReplaceApi api = new AudioReplaceApi(
                            session.getMergePath(),
                            realPath,
                            start,
                            mTempFile,
                            true);
                    api.setCallback(new IProcessCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onProgress(int percent) {

                        }

                        // Clears hasUserVoice before the handler post, so onMusicReplaced picks
                        // its volume with the new value.
                        @Override
                        public void onSuccess() {
                            Logger.print("AudioReplaceApi onSuccess");
                            hasUserVoice = false;
                            onMusicReplaced(audio, mTempFile, null, isResetAudio);
                        }

                        @Override
                        public void onFail() {
                            Logger.print("AudioReplaceApi onFail");
                            onReplaceFailed();
                        }
                    });
                    api.execute(true);
                }
            }
        }
    }

    /**
     * Posted to the handler. It hides loading and reloads the player from the unchanged merge
     * path, with background audio attached again.
     */
    private void onReplaceFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showToast("替换背景音乐失败", Gravity.CENTER);
                view.showLoading(false);

                refreshAccompany();
                SvSoundEffectHelper.getInstance().addBackgroundAudio(playView, session);
                playView.setDataSource(session.getMergePath());
            }
        });
    }

    /**
     * Runs on the handler thread. The topic is kept when there is none, when it lists no audio, or
     * when one of its entries matches the new audio id; any other case clears it.
     */
    private void onMusicReplaced(final AudioEntity audio, final String mTempFile, final String tempAccompanyPcmPath, final boolean isReset) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("SvPreviewEditPresenter", "replace bgm completed.");
                //取消话题关联
                boolean ishave = false;
                if (session.getTopicInfo() != null) {
                    List<TopicEntity.AudioInfo> audioInfo = session.getTopicInfo().getAudioInfoList();
                    if (audioInfo == null || audioInfo.isEmpty()) {
                        ishave = true;
                    } else {
                        for (int i = 0; i < audioInfo.size(); i++) {
                            if (audio.audio_id == audioInfo.get(i).audio_id) {
                                ishave = true;
                                break;
                            }
                        }
                    }
                } else {
                    ishave = true;
                }
                if (!ishave) {
                    clearTopic();
                }
                // The old paths are kept so the background step below can delete them once the
                // session points elsewhere.
                final String oldMergeMp4 = session.getMergePath();
                if (mTempFile != null) {
                    session.setMergePath(mTempFile);
                }
                final String oldPcm = session.getAccompanyPcmPath();
                if (tempAccompanyPcmPath != null) {
                    session.setAccompanyPcmPath(tempAccompanyPcmPath);
                }
                // New audio resets DJ, accompaniment, audio effects, song flag and track song; the
                // changed flag marks the session as edited.
                session.updateAudioInfo(audio);
                session.setAddDJAudio(false);
                session.setOpenAccompany(false);
                session.setAudioChanged(true);
                session.clearAE();
                session.setSongFlag(0);
                session.setTrackSongEntity(null);

                playView.stop();
                refreshAccompany();

                // These make the next prepareLyric report the lyric result and the next onPrepared
                // reapply the filter.
                lyricPending = true;
                filterRestorePending = true;
                // Reset restores the original audio entity and origin merge path with voice volume
                // 50; a new song plays the new merge path, with voice 0 when user voice exists and
                // 50 otherwise.
                if (isReset) {
                    SvSoundEffectHelper.getInstance().addBackgroundAudio(playView, session);
                    //修改音量
                    setTrackVolume(0, 50, false);
                    session.setOpenAccompany(hasUserVoice);
                    session.setAudioEntity(session.getOrgAudioEntity());
                    session.setAudioChanged(false);
                    playView.setDataSource(session.getOriginMergePath());
                } else {
                    setTrackVolume(0, hasUserVoice ? 0 : 50, false);
                    playView.setDataSource(session.getMergePath());
                }

                refreshEditState();

                // Old files are deleted only when they differ from originalSession's paths, so the
                // backup's files survive; loading is hidden whether a result comes back or not.
                AsyncTask.loadAsync(new ITask<Void>() {
                    @Override
                    public Void produce() {
                        try {
                            if (tempAccompanyPcmPath != null) {
                                if (!originalSession.getAccompanyPcmPath().equals(oldPcm)) {
                                    Logger.debug("SvPreviewEditPresenter", "remove raw pcm.");
                                    session.remove(oldPcm);
                                }
                            }
                            if (mTempFile != null) {
                                if (!originalSession.getMergePath().equals(oldMergeMp4)) {
                                    Logger.debug("SvPreviewEditPresenter", "remove raw mp4.");
                                    session.remove(oldMergeMp4);
                                }
                            }
                        } catch (Exception e) {
                        }
                        return null;
                    }
                }, new IResult<Void>() {
                    @Override
                    public void onResult(Void iResult) {
                        view.showLoading(false);
                    }

                    @Override
                    public void onEmpty() {
                        view.showLoading(false);
                    }
                });
            }
        });
    }

    //取消话题关联
    public void clearTopic() {
        session.setTopicInfo(null);
    }

    /**
     * In multi-show music mode the audio comes from the multi-show data. audio_type 3 uses
     * song_name, img and user_audio_id, other types use audio_name, cover and hash; a song also
     * needs session.hasMusic, and without one the label "选音乐" with an empty cover is shown.
     */
    private void refreshSongInfo() {
        String songName = "视频原声";
        String songCover = "";
        boolean hasSong = false;
        RecordSession session = getSession();
        AudioEntity audioEntity = null;
        if (session.isMultiShowMusicMode()) {
            SVMultiShowData materialInfo = session.getSVMultiShowData();
            audioEntity = materialInfo.audio;
        } else {
            audioEntity = session.getAudioEntity();
        }

        if (audioEntity != null) {
            boolean userSong = audioEntity.audio_type == 3;
            songName = userSong ? audioEntity.song_name : audioEntity.audio_name;
            songCover = userSong ? audioEntity.img : audioEntity.cover;
            hasSong = userSong ? !TextUtils.isEmpty(audioEntity.user_audio_id) : !TextUtils.isEmpty(audioEntity.hash);
            hasSong &= session.hasMusic();
        }
        if (!hasSong) {
            if (UserSession.isLogin()) {
                UserInfoHolder info = UserSession.getUserInfo();
                if (info != null) {
                    info.getNickName();
                }
            }
            songName = "选音乐";
            songCover = "";
        }
        view.setSongInfo(songName, songCover, hasSong);
    }

    /**
     * 取消编辑
     */
    @Override
    public void goBack(boolean isFromDraft) {
        // Paths are captured on the caller's thread. The background step deletes the current
        // accompaniment PCM and merge file when they differ from the backup's, so files made while
        // editing go and the originals stay; a null backup compares against an empty string.
        final String curAccompanyPcmPath = session.getAccompanyPcmPath();
        final String curMergePath = session.getMergePath();
        ThreadExecutor.ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                String backPcmPath = originalSession != null ? originalSession.getAccompanyPcmPath() : "";
                if (!TextUtils.equals(curAccompanyPcmPath, backPcmPath)) {
                    Logger.print("goBack deleteFile  curAccompanyPcmPath");
                    FileUtils2.delete(curAccompanyPcmPath);
                }
                backPcmPath = originalSession != null ? originalSession.getMergePath() : "";
                if (!TextUtils.equals(curMergePath, backPcmPath)) {
                    Logger.print("goBack deleteFile  curMergePath");
                    FileUtils2.delete(curMergePath);
                }
            }
        });

        // From a draft, the backup goes back into SessionManager and is saved at once, and local
        // uploads also stop recording. Otherwise upload mode only stops recording, while any other
        // mode restores the backup and clears effects and AE.
        if (isFromDraft) {
            SessionManager.getInstance().updateSession(originalSession);
            SessionManager.getInstance().saveDraftNow();
            if (session.isLocalUpload()) {
                SessionManager.getInstance().stopRecording();
            }
        } else {

            if (session.isUploadMode()) {
                SessionManager.getInstance().stopRecording();
            } else {
                SessionManager.getInstance().updateSession(originalSession);
                SessionManager.getInstance().clearEffect();
                SessionManager.getInstance().clearAE();
            }
        }
    }

    @Override
    public void onSelectMusicClick() {
        if (null != view) {
            view.dismissDialog();
            view.onHiddenChanged(false);
        }
        selectMusic();
    }

    @Override
    public void onUseOriginalSoundClick() {
        if (null != view) {
            view.dismissDialog();
            view.onHiddenChanged(false);
            FileUtils2.delete(session.getAccompanyPcmPath());
            refreshAccompany();
            session.setMergePath(originalSession.getOriginMergePath());
            playView.stop();
            playView.setDataSource(session.getMergePath());
            filterRestorePending = true;
            selectFilter(filterManager.getSelectedIndex());

            session.clearAudioInfo();
            session.setOpenAccompany(session.isOrgAccompanyMode);

            setTrackVolume(0, 50, false);
            refreshEditState();
        }
    }

    @Override
    public void onRestoreMusicClick() {
        if (null != view) {
            view.dismissDialog();
            view.onHiddenChanged(false);
            session.setTopicInfo(SongSelectManager.getInstance().getTopicInfo());
            hasUserVoice = session.hasUserVoice();
            replaceMusic(session.getOrgAudioEntity(), true);

        }
    }

    @Override
    public void onNextPageClick() {
        if (null != view) {
            view.dismissDialog();
            view.onHiddenChanged(false);
            view.goNextPage();
        }
    }

    @Override
    public void onDismissClick() {
        if (null != view) {
            view.dismissDialog();
            view.onHiddenChanged(false);
        }
    }

    @Override
    public void setMode(int mode) {

    }

    /**
     * Raising taskId makes effect tasks already running or queued do nothing; the handler, shared
     * with the view, then loses every queued callback and message, including the lyric poll.
     */
    private void cancelPendingWork() {
        taskId++;
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
    }

    @Override
    public int getMaxVolume() {
        return 10;
    }

    /**
     * Position 0 is the voice track and 1 the accompaniment; any other position returns half of
     * the maximum, which is 5.
     */
    @Override
    public int getTrackVolume(int position) {
        int progress = getMaxVolume() / 2;
        switch (position) {
            case 0:
                progress = session.getVoiceTrackVolume();
                break;
            case 1:
                progress = session.getAccompanyTrackVolume();
                break;
        }
        return progress;
    }

    @Override
    public void setTrackVolume(int position, int progress, boolean fromUser) {
        if (fromUser) {
            session.isChangeVolume = true;
        }

        switch (position) {
            case 0:
                session.setVoiceTrackVolume(progress);
                playView.setVolume(SvSoundEffectHelper.getInstance().mapVolume(session.getVoiceTrackVolume()));
                break;
            case 1:
                session.setAccompanyTrackVolume(progress);
                playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().mapVolume(session.getAccompanyTrackVolume()));
                break;
        }
    }

    /**
     * Mute silences the player and sets the accompaniment to mapVolume(0); unmute restores the
     * stored accompaniment volume. Playback then restarts, so effects and lyrics are rescheduled.
     */
    private void applyAccompanyMute() {
        if (audioMuted) {
            playView.setAudioMute(true);
            playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().mapVolume(0));
        } else {
            playView.setAudioMute(false);
            playView.setBackgroundAudioVolume(session.getAccompanyPath(), SvSoundEffectHelper.getInstance().mapVolume(session.getAccompanyTrackVolume()));
        }
        startPlayback();
    }

    @Override
    public void setPlayerView(EditPlayerView playerView) {
        // Casts to SvEditPlayView; this has to happen before onSurfaceViewCreated, which uses
        // playView without a null check.
        playView = (SvEditPlayView) playerView;
    }

    /**
     * Starts at -1 so that the first selectFilter call always applies, including index 0.
     */
    private int selectedFilterIndex = -1;
    private boolean fromRecordPage = false;
}
