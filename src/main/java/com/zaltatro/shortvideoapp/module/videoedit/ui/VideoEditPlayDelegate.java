/*
 * Drives the video editor's preview with two player views: the main player plays the whole edited
 * sequence, and the looper player repeats one fragment's time range, with the two swapped by
 * visibility. Sources, background audio, canvas, filter, split-screen, animation and translate
 * effects come from the VideoEditView data provider. They are pushed to the players after
 * preparation, after a surface is recreated, and on reset, while position, play state and fragment
 * changes go back to the timeline presenter. Progress is polled by RxJava interval timers that
 * deliver on the main thread. setDataProvider must run before attachView, which prepares the main
 * player at once, and setPresenter must run before player callbacks fire.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.common.util.ColorResolver;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.guide.core.GuideBuilder;
import com.zaltatro.guide.event.GuideShownEvent;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditPlayView;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.widget.FixRateEditPlayView;
import com.zaltatro.shortvideoapp.widget.SimpleSurfaceTextureListener;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the presenter's play view on top of the lifecycle base class, whose inherited paused
 * flag blocks starting either player while the host is paused; clicks on both player views are
 * routed to onClick.
 */
public class VideoEditPlayDelegate extends BaseLifecycle implements View.OnClickListener, VideoEditPlayView {
    private VideoEditTimelinePresenter presenter;
    private Activity activity;
    private VideoEditView dataProvider;
    private FixRateEditPlayView curPlayerView;
    private FixRateEditPlayView looperPlayerView;
    private View playButton;
    /**
     * Image canvas chosen while the main surface was destroyed; applyPlayEffects prefers it over
     * the provider's canvas, and it is cleared once the surface comes back and effects have been
     * reapplied.
     */
    private VideoCanvasEntity pendingCanvas;
    private boolean playButtonAllowed = true;
    /**
     * Set when a non-looping playback runs to its end; the next togglePlayback then rewinds to 0
     * and reapplies audio, filter and canvas before starting, while any explicit seek clears it.
     */
    private boolean resetPending = false;
    /**
     * Last filter chosen through setEffectFilter, kept so that it can be reapplied to a freshly
     * prepared, reset or looping player.
     */
    private String effectModelPath = "";
    private float effectStrength = 0;
    /**
     * Set by the main player's surface listener when its texture is destroyed and cleared once the
     * texture is available again and effects have been reapplied; applyCanvas also reads it.
     */
    public boolean surfaceDestroyed = false;
    /**
     * True only between surface-available and surface-destroyed callbacks of the main player;
     * onResume redraws the paused frame only in that window.
     */
    public boolean surfaceReady = false;
    /**
     * When false, clicks on the main player and the first guide's action do not toggle playback,
     * and pausePlayback leaves the play button hidden.
     */
    private boolean togglePlayEnabled = true;
    private boolean playerClickEnabled = true;
    /**
     * Stored restart flag of the current loop range; with a play param present it makes the loop
     * length the fragment's full duration instead of end minus start.
     */
    private boolean looperRestart = false;
    private boolean loopPlayMode;
    private Subscription seekSubscription;
    private Subscription playProgressTimer;
    private Subscription looperProgressTimer;
    /**
     * Fragment index and millisecond range of the current loop, stored so that a click or onResume
     * can restart the same range.
     */
    private int looperIndex;
    private int looperStart;
    private int looperEnd;
    /**
     * Length of the loop in milliseconds; the loop rewinds to looperEnd minus this value, which is
     * looperStart unless the restart flag replaced it with the fragment duration.
     */
    private long looperDuration;
    /**
     * True from playLooper until stopLooper; while set, applyCanvas targets the looper view and
     * onResume restarts the loop.
     */
    private boolean looperActive;
    /**
     * Repeating check that pauses a translate preview once its range has played; also cancelled by
     * setPreviewing and releasePlayers.
     */
    private Subscription previewTimer;
    /**
     * True while a translate preview runs; any pausePlayback call clears it, as does a preview
     * with no positive duration.
     */
    private boolean previewing;
    private View rootView;

    public VideoEditPlayDelegate(Activity context) {
        super(context);
        this.activity = context;
    }


    @Override
    public void attachView(View rootView) {
        // Views are looked up in the given root, so attachView must run before any method that
        // touches the players or the play button.
        super.attachView(rootView);
        this.rootView = rootView;
        curPlayerView = (FixRateEditPlayView) rootView.findViewById(R.id.sv_video_edit_cur_player);
        curPlayerView.setOnClickListener(this);
        looperPlayerView = (FixRateEditPlayView) rootView.findViewById(R.id.sv_video_edit_looper_player);
        looperPlayerView.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.sv_video_play_btn);
        // Loads the full sequence at once and, because seekTo is 0 and autoPlay is true, starts
        // playing after the first seek completes unless the host is paused.
        preparePlayback(0, 0, true);
        // Shows a one-time click guide over the main player; its action plays or pauses like a tap
        // and then hands over to the merge guide.
        guideController = GuideManager.showClickGuide(activity, rootView.findViewById(R.id.sv_video_edit_cur_player), new GuideManager.GuideListener() {
            @Override
            public void onAction() {
                if (togglePlayEnabled) {
                    togglePlayback();
                }
                showMergeGuide();
            }
        });

    }

    /**
     * Detaches every callback from the view so that a stop or a new data source cannot fire
     * listeners bound to the previous preparation.
     */
    private void releasePlayView(SvEditPlayView curPlayerView) {
        if (curPlayerView != null) {
            curPlayerView.setExternalListener(null);
            curPlayerView.setOnPreparedListener(null);
            curPlayerView.setOnCompletionListener(null);
            curPlayerView.setOnSeekCompleteListener(null);
            curPlayerView.setOnErrorListener(null);
            curPlayerView.setOnRenderStartListener(null);
            curPlayerView.setOnInfoListener(null);
        }
    }

    /**
     * Pushes all per-sequence settings to the main player; it is called after preparation, when a
     * recreated surface needs its state restored, and from refreshEffects.
     */
    private void applyPlayEffects() {
        AudioEntity audio = dataProvider.getAudio();
        // The value from getSelectedIndex is passed as the start offset of the background audio,
        // the same way resetPlaybackState does.
        long audioStart = dataProvider.getSelectedIndex();
        if (audio != null) {
            curPlayerView.addBackgroundAudioPath(audio.path, audioStart, dataProvider.getTotalDuration(), true);
            curPlayerView.setBackgroundAudioVolume(audio.path, VideoEditDataProvider.toVoiceLevel(dataProvider.getRecordSession().getAccompanyTrackVolume()));
        }
        // Canvas, filter, split-screen, animation and translate settings are applied only when
        // isMuted returns false; background audio is added either way.
        if (!dataProvider.isMuted()) {
            if (pendingCanvas != null) {
                applyCanvas(pendingCanvas, -1);
            } else {
                int canvasBgIndex = dataProvider.getCanvasCount();

                // A negative value from getCanvasCount means no canvas is applied here; otherwise
                // it is used as an index into getCanvases.
                if (canvasBgIndex >= 0) {
                    VideoCanvasEntity entity = dataProvider.getCanvases().get(canvasBgIndex);
                    applyCanvas(entity, -1);
                }
            }
            curPlayerView.getEditEffectWrapper().filterSetOnlyOne(effectModelPath, effectStrength);
            curPlayerView.setSplitScreenParam((List) dataProvider.getSplitScreenParams());
            // Exactly one of the two motion effects stays active: repeating mode sets curve
            // animations and clears dynamic picture nodes, the other mode does the opposite.
            if (dataProvider.isRepeating()) {
                List<CurveAnimationParamNode> animList = dataProvider.getCurveAnimations();
                curPlayerView.setCurveAnimation(animList);
                curPlayerView.setPictureDynamicParam(null);
            } else {
                // Dynamic picture nodes are rebuilt, stored back in the provider, and then read
                // back through getPreviewDynamicPicNodes, so the player gets the provider's
                // preview list rather than the built list itself.
                List<? extends PictureDynamicParamNode> dynamicParamNodeList = dataProvider.buildDynamicPicNodes();
                dataProvider.setDynamicPicNodes(dynamicParamNodeList);
                List<PictureDynamicParamNode> pictureDynamicParamNodes = dataProvider.getPreviewDynamicPicNodes();
                curPlayerView.setPictureDynamicParam(pictureDynamicParamNodes);
                curPlayerView.setCurveAnimation(null);
            }
            List<TranslateParamNode> list = dataProvider.getTranslateParams();
            curPlayerView.setTranslateParam(list);
        }
    }

    @Override
    public void preparePlayback(int seekTo, int index, boolean autoPlay) {
        // Old listeners are removed before stop so the stop does not trigger completion or info
        // handlers from the previous source.
        releasePlayView(curPlayerView);
        curPlayerView.stop();
        List<SourceInfo> mediaSourceInfo = dataProvider.getSourcesFor(curPlayerView);
        dataProvider.getAudio();
        curPlayerView.setExternalListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // Keeps the player paused when the surface returns while the host is in the
                // background.
                if (paused) {
                    pausePlayback();
                }
                // A recreated surface has lost the rendered effects, so they are reapplied and the
                // current frame is redrawn with them.
                if (surfaceDestroyed) {
                    applyPlayEffects();
                    refreshPlayerFrame(curPlayerView);
                    pendingCanvas = null;
                    surfaceDestroyed = false;
                }
                surfaceReady = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceDestroyed = true;
                surfaceReady = false;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        curPlayerView.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(EditPlayer editPlayer, int what, int arg) {
                // info 4 carries the index of the source now playing
                if (what == 4) {
                    Logger.debug("VideoEdit onInfo arg = " + arg);
                    // The fragment index is forwarded unless it equals the provider's getBeatCount
                    // value.
                    if (arg != dataProvider.getBeatCount()){
                        presenter.onPlayFragmentChanged(arg);
                    }
                }
                return false;
            }
        });
        curPlayerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer editPlayer) {
                onPlaybackCompleted();
            }
        });
        curPlayerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                // If the host is paused the player is paused first; startPlayback below also does
                // nothing while paused.
                if (paused) {
                    pausePlayback();
                }
                applyPlayEffects();
                if (seekTo >= 0) {
                    // The seek listener is attached before seeking and removes itself on first
                    // call, so later seeks by other methods do not rerun autoplay or the view
                    // swap.
                    curPlayerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(EditPlayer editPlayer) {
                            curPlayerView.setOnSeekCompleteListener(null);
                            if (autoPlay) {
                                startPlayback();
                            }
                            presenter.onPlayFragmentChanged(index);
                            looperPlayerView.setVisibility(View.INVISIBLE);
                            curPlayerView.setVisibility(View.VISIBLE);
                        }
                    });
                    curPlayerView.seekTo(seekTo);
                } else {
                    if (autoPlay) {
                        startPlayback();
                    }
                    presenter.onPlayFragmentChanged(index);
                    looperPlayerView.setVisibility(View.INVISIBLE);
                    curPlayerView.setVisibility(View.VISIBLE);
                }
                curPlayerView.requestRender();
            }
        });
        // Listeners are all set before setDataSource, so preparation callbacks find them in place.
        curPlayerView.setVolume(dataProvider.getVideoWidth());
        curPlayerView.setDataSource(mediaSourceInfo);
        // applyPlayEffects and resetPlaybackState take the accompaniment volume from the data
        // provider's record session, which stays the one the editor was opened with.
    }

    @Override
    public void setPlayButtonVisibility(int visibility) {
        if (playButton != null) {
            // The visibility is only changed while both gates are open; setPlayerClickEnabled sets
            // the button directly and bypasses this check.
            if (playButtonAllowed && playerClickEnabled) {
                playButton.setVisibility(visibility);
            }
        }
    }

    @Override
    public void setAccompanyVolume(String accompanyPath, int volume) {
        if (curPlayerView != null) {
            curPlayerView.setBackgroundAudioVolume(accompanyPath, volume);
        }
    }


    @Override
    public void setPlayerVolume(int volume) {
        if (curPlayerView != null) {
            curPlayerView.setVolume(volume);
        }
    }

    private boolean looperSurfaceDestroyed = false;

    @Override
    public void seekLooperPlayer(int time) {
        if (looperPlayerView != null) {
            try {
                Logger.debug("VideoEditPlayDelegate  setLoopPlayerSeekTo = " + time);
                pauseLooper();
                looperPlayerView.setOnSeekCompleteListener(null);
                looperPlayerView.seekTo(time);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isLooperPlaying() {
        return looperPlayerView != null && looperPlayerView.isPlaying();
    }


    private void onPlaybackCompleted() {
        // In loop-play mode the provider's removeTrack(0) is called and the sequence restarts from
        // 0; otherwise playback stops and waits for the next toggle to rewind.
        if (loopPlayMode) {
            dataProvider.removeTrack(0);
            curPlayerView.seekTo(0);
            curPlayerView.start();
        } else {
            pausePlaybackForEdit();
        }
        showMergeGuide();
    }

    private GuideBuilder guideController;

    /**
     * Runs at most once: guideController is nulled after use, so later completions or guide
     * actions do nothing; the click guide is dismissed and a guide on the merge control is shown
     * instead.
     */
    private void showMergeGuide() {
        if (guideController != null) {
            guideController.getGuide().dismiss();
            GuideManager.showVideoEditGuide(activity, rootView.findViewById(R.id.sv_video_edit_merge), new GuideManager.GuideListener() {
                @Override
                public void onAction() {
                    EventBus.getDefault().post(new GuideShownEvent());
                }
            });
            guideController = null;
        }
    }

    private void pausePlaybackForEdit() {
        // Marks the next togglePlayback as a full rewind, reports the provider's current time to
        // the presenter and moves the provider's own position to its current position before
        // showing the play button.
        resetPending = true;
        presenter.onPlayProgressChanged(dataProvider.getCurrentTime());
        dataProvider.seekTo((long) dataProvider.getCurrentPosition());
        presenter.onPlayStateChanged(false);
        setPlayButtonVisibility(View.VISIBLE);
        stopProgressTimer();
    }


    /**
     * Any running progress timer is cancelled first, so repeated starts never leave two timers
     * reporting.
     */
    private void startProgressTimer() {
        if (playProgressTimer != null) {
            playProgressTimer.unsubscribe();
        }
        Logger.debug("startIntervalTimer  notifyPlayProgressChange");
        // Ticks every 100 ms on an IO thread; ticks the main thread cannot keep up with are
        // dropped, and the rest run on the main thread where the player can be read safely.
        playProgressTimer = Observable.interval(0, 100, TimeUnit.MILLISECONDS, Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    public void call(Object o) {
                        updateProgress((Long) o);

                    }

                    public void updateProgress(Long playedTime) {
                        long time = curPlayerView.getCurrentPosition();
                        Logger.debug("Current time =" + time);
                        // A position of -1 is skipped so the presenter never receives it.
                        if (time != -1) {
                            presenter.onPlayProgressChanged(time);
                        }
                    }
                });


    }

    private void stopProgressTimer() {
        if (playProgressTimer != null && !playProgressTimer.isUnsubscribed()) {
            playProgressTimer.unsubscribe();
        }
    }

    private void startLooperProgressTimer() {
        if (looperProgressTimer != null) {
            looperProgressTimer.unsubscribe();
        }
        Logger.debug("startIntervalTimer  notifyPlayProgressChange");
        // Polls the looper every 10 ms, much finer than the main timer, so the range end is caught
        // close to the requested millisecond.
        looperProgressTimer = Observable.interval(0, 10, TimeUnit.MILLISECONDS, Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    public void call(Object o) {
                        updateProgress((Long) o);
                    }

                    public void updateProgress(Long playedTime) {
                        long time = looperPlayerView.getCurrentPosition();
                        if (time != -1) {
                            // Reaching the range end pauses and rewinds to looperEnd minus
                            // looperDuration; with range 2000 to 5000 and no restart the rewind
                            // goes to 2000, while a restart with a 4000 ms fragment goes to 1000.
                            // If looperSeekListener is still attached, that seek's completion
                            // starts the looper again, which makes the range repeat.
                            if (time >= looperEnd) {
                                looperPlayerView.pause();
                                looperPlayerView.seekTo((int) (looperEnd - looperDuration));
                            }
                            Logger.debug("mLooperPlayerView Timer" + time);
                            presenter.onFrameProgressChanged(time);
                        }

                    }
                });


    }

    private void stopLooperProgressTimer() {
        if (looperProgressTimer != null) {
            looperProgressTimer.unsubscribe();
        }
    }

    @Override
    public void onClick(View view) {
        // Main player taps toggle only while togglePlayEnabled is set; looper taps are gated
        // instead by playerClickEnabled inside toggleLooperPlayback.
        if (view.getId() == R.id.sv_video_edit_cur_player) {
            if (togglePlayEnabled) {
                togglePlayback();
            }
        } else if (view.getId() == R.id.sv_video_edit_looper_player) {
            toggleLooperPlayback();
        }
    }

    @Override
    public void onPause() {
        // Both players are paused and their timers stopped when the host pauses; pausePlayback
        // also ends any translate preview.
        super.onPause();
        pausePlayback();
        pauseLooper();
    }

    @Override
    public boolean isPlayerPlaying() {
        return curPlayerView.isPlaying();
    }

    @Override
    public void startPlayback() {
        // Does nothing while the host is paused; any pending seek listener is dropped so a later
        // seek completion cannot start playback a second time.
        if (curPlayerView != null && !paused) {
            curPlayerView.setOnSeekCompleteListener(null);
            curPlayerView.start();
            presenter.onPlayStateChanged(true);
            setPlayButtonVisibility(View.INVISIBLE);
            startProgressTimer();
        }
    }

    @Override
    public void pausePlayback() {
        previewing = false;
        if (curPlayerView != null) {
            curPlayerView.pause();
            presenter.onPlayStateChanged(false);
            // The play button is shown only when the main view is on screen and toggling is
            // enabled, so it stays hidden while the looper is showing.
            if (curPlayerView.getVisibility() == View.VISIBLE) {
                if (togglePlayEnabled) {
                    setPlayButtonVisibility(View.VISIBLE);
                }
            }
        }
        stopProgressTimer();
    }


    @Override
    public void refreshEffects() {
        if (curPlayerView != null) {
            applyPlayEffects();
            refreshPlayerFrame(curPlayerView);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before attachView has found the player view.
        return curPlayerView != null ? curPlayerView.getCurrentPosition() : 0;
    }

    @Override
    public boolean hasAccompany() {
        // False when no provider is set, no audio is selected, or the audio path is null or empty.
        AudioEntity audio = dataProvider != null ? dataProvider.getAudio() : null;
        return audio != null && !TextUtils.isEmpty(audio.path);
    }

    @Override
    public void toggleLooperPlayback() {
        if (playerClickEnabled) {
            if (looperPlayerView.isPlaying()) {
                pauseLooper();
            } else {
                // Restarts from the stored range with isUpdateLoop true, so the current looper
                // source is reused and only a pause and seek to looperStart happen.
                playLooper(looperIndex, looperStart, looperEnd, true, looperRestart);
            }
        }
    }

    @Override
    public void togglePlayback() {
        if (isPlayerPlaying()) {
            pausePlayback();
        } else {
            // After a completed run the sequence is rewound and its settings reapplied before
            // starting, so play begins at 0 rather than at the end.
            if (resetPending) {
                resetPending = false;
                resetPlaybackState();
            }
            startPlayback();
        }
    }

    /**
     * Rewinds the main player to 0, reports fragment 0 to the presenter, and reapplies filter,
     * volume, background audio and canvas; it does not restore split-screen, animation or
     * translate parameters.
     */
    private void resetPlaybackState() {
        presenter.onPlayFragmentChanged(0);
        curPlayerView.setOnSeekCompleteListener(null);
        curPlayerView.seekTo(0);
        curPlayerView.getEditEffectWrapper().filterSetOnlyOne(effectModelPath, effectStrength);
        curPlayerView.setVolume(dataProvider.getVideoWidth());
        long audioStart = dataProvider.getSelectedIndex();
        AudioEntity audio = dataProvider.getAudio();
        if (audio != null) {
            curPlayerView.addBackgroundAudioPath(audio.path, audioStart, dataProvider.getTotalDuration(), true);
            setAccompanyVolume(audio.path, VideoEditDataProvider.toVoiceLevel(dataProvider.getRecordSession().getAccompanyTrackVolume()));
        }
        int canvasBgIndex = dataProvider.getCanvasCount();

        // The canvas is applied with refreshPosition -1, so no extra seek is made for redrawing.
        if (canvasBgIndex >= 0) {
            VideoCanvasEntity entity = dataProvider.getCanvases().get(canvasBgIndex);
            applyCanvas(entity, -1);
        }
    }

    @Override
    public void seekTo(int seekPosition, boolean startPlay) {
        if (curPlayerView != null) {
            Logger.debug("VideoEditPlayDelegate  seekTo = " + seekPosition);
            if (startPlay) {
                curPlayerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(EditPlayer editPlayer) {
                        curPlayerView.setOnSeekCompleteListener(null);
                        startPlayback();
                    }
                });
            } else {
                curPlayerView.setOnSeekCompleteListener(null);
            }
            curPlayerView.seekTo(seekPosition);
            presenter.onPlayProgressChanged(seekPosition);
            // An explicit seek cancels any pending rewind, so the next toggle plays from here
            // instead of from 0.
            resetPending = false;
        }

    }

    /**
     * Same as seekTo, except that task runs right after playback starts on seek completion; with
     * startPlay false the task never runs.
     */
    public void seekToAndRun(int seekPosition, boolean startPlay, Runnable task) {
        if (curPlayerView != null) {
            Logger.debug("VideoEditPlayDelegate  seekTo = " + seekPosition);
            if (startPlay) {
                curPlayerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(EditPlayer editPlayer) {
                        curPlayerView.setOnSeekCompleteListener(null);
                        startPlayback();
                        if (task != null) {
                            task.run();
                        }
                    }
                });
            } else {
                curPlayerView.setOnSeekCompleteListener(null);
            }
            curPlayerView.seekTo(seekPosition);
            presenter.onPlayProgressChanged(seekPosition);
            resetPending = false;
        }
    }


    @Override
    public void setEffectFilter(String modelPath, float strength) {
        // The filter goes to the main player only; the stored copy reaches the looper through
        // looperSeekListener on its next seek completion.
        curPlayerView.getEditEffectWrapper().filterSetOnlyOne(modelPath, strength);
        refreshPlayerFrame(curPlayerView);
        effectModelPath = modelPath;
        effectStrength = strength;
    }


    /**
     * Seeking to the current position makes the player render that frame again, which is how
     * settings become visible while paused.
     */
    private void refreshPlayerFrame(EditPlayerView playerView) {
        if (playerView != null) {
            playerView.seekTo(playerView.getCurrentPosition());
        }
    }

    @Override
    public void playLooper(int index, int startPosition, int endPosition, boolean isUpdateLoop, boolean isRestart) {
        setPlayButtonVisibility(View.INVISIBLE);
        this.looperActive = true;
        this.looperRestart = isRestart;
        this.looperIndex = index;
        this.looperStart = startPosition;
        this.looperEnd = endPosition;
        VideoEditPlayParam playParam = dataProvider.getPlayParam(index);
        // With restart set and a param present the loop length is the fragment's full duration,
        // otherwise end minus start; for start 1000 and end 4000 without restart it is 3000.
        this.looperDuration = looperRestart && playParam != null ? (playParam.duration) : (looperEnd - looperStart);
        if (playParam != null) {
            looperPlayerView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(EditPlayer editPlayer) {
                    Logger.debug("mLooperPlayerView  onCompletion");
                    // On natural end of the looper source it is paused and rewound to the range
                    // start, the same as when the timer reaches looperEnd.
                    looperPlayerView.pause();
                    looperPlayerView.seekTo((int) (looperEnd - looperDuration));
                }
            });
            looperPlayerView.setExternalListener(new SimpleSurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    super.onSurfaceTextureAvailable(surface, width, height);
                    // A looper surface that was destroyed is restarted from looperStart once a new
                    // texture exists.
                    if (looperSurfaceDestroyed) {
                        looperSurfaceDestroyed = false;
                        looperPlayerView.seekTo(looperStart);
                        looperPlayerView.start();
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    looperSurfaceDestroyed = true;
                    return super.onSurfaceTextureDestroyed(surface);
                }
            });
            looperPlayerView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(EditPlayer editPlayer) {
                    // The views are swapped 50 ms later, so the main view stays visible while the
                    // looper gets its first frame ready.
                    looperPlayerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            looperPlayerView.setVisibility(View.VISIBLE);
                            curPlayerView.setVisibility(View.INVISIBLE);
                        }
                    }, 50);
                    // Applied after the swap was scheduled but before it runs; looperActive is
                    // already true here, so the canvas goes to the looper view.
                    int canvasBgIndex = dataProvider.getCanvasCount();

                    if (canvasBgIndex >= 0) {
                        VideoCanvasEntity entity = dataProvider.getCanvases().get(canvasBgIndex);
                        applyCanvas(entity, -1);
                    }

                    looperPlayerView.seekTo(looperStart);
                    looperPlayerView.setOnSeekCompleteListener(looperSeekListener);
                }
            });
            // With an already loaded source the looper is paused and rewound, and
            // looperSeekListener starts it when the seek completes.
            if (isUpdateLoop) {
                looperPlayerView.pause();
                looperPlayerView.setOnSeekCompleteListener(looperSeekListener);
                looperPlayerView.seekTo(startPosition);
            } else {
                looperPlayerView.setDataSource(playParam.path);
            }
        }
    }

    @Override
    public int getPlayerWidth() {
        return curPlayerView != null ? curPlayerView.getMeasuredWidth() : 0;
    }

    @Override
    public void setPlayerClickEnabled(boolean enablePlayerClick) {
        // Also sets the play button directly, bypassing the gates used by setPlayButtonVisibility.
        playerClickEnabled = enablePlayerClick;
        if (playButton != null) {
            playButton.setVisibility(enablePlayerClick ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setPreviewing(boolean b) {
        // Any running preview timer is cancelled, so setting previewing to false here also stops
        // the automatic pause of a running preview.
        if (previewTimer != null) {
            previewTimer.unsubscribe();
        }
        previewing = b;
    }


    // Starts the looper player once it has reached the loop start
    OnSeekCompleteListener looperSeekListener = new OnSeekCompleteListener() {
        // Attached to looper seeks from playLooper; each completion restarts the timer and
        // playback, which together with the rewind at range end keeps the loop running.
        @Override
        public void onSeekComplete(EditPlayer editPlayer) {
            if (seekSubscription != null && !seekSubscription.isUnsubscribed()) {
                seekSubscription.unsubscribe();
            }
            // While the host is paused the seek only positions the frame and nothing starts.
            if (!paused) {
                startLooperProgressTimer();
                looperPlayerView.start();

                // The views are swapped only when not already in looper-visible state, again with
                // a 50 ms delay.
                if (looperPlayerView.getVisibility() != View.VISIBLE || curPlayerView.getVisibility() != View.INVISIBLE) {
                    looperPlayerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            looperPlayerView.setVisibility(View.VISIBLE);
                            curPlayerView.setVisibility(View.INVISIBLE);
                        }
                    }, 50);
                }
                // The stored filter is applied to the looper on every restart, since
                // setEffectFilter only reaches the main player.
                looperPlayerView.getEditEffectWrapper().filterSetOnlyOne(effectModelPath, effectStrength);
                looperPlayerView.requestRender();
            }
        }
    };

    @Override
    public void pauseLooper() {
        // Shows the play button, subject to the visibility gates, but leaves looperActive set, so
        // onResume would restart the loop.
        looperPlayerView.pause();
        stopLooperProgressTimer();
        if (seekSubscription != null && seekSubscription.isUnsubscribed()) {
            seekSubscription.unsubscribe();
        }
        setPlayButtonVisibility(View.VISIBLE);

    }

    @Override
    public void stopLooper() {
        // Clearing looperActive sends later canvas changes to the main player and keeps onResume
        // from restarting the loop; the seek listener is removed first so the stop cannot restart
        // it.
        this.looperActive = false;
        looperPlayerView.setOnSeekCompleteListener(null);
        looperPlayerView.stop();
        looperPlayerView.setVisibility(View.INVISIBLE);
        curPlayerView.setVisibility(View.VISIBLE);
        stopLooperProgressTimer();
        if (seekSubscription != null && seekSubscription.isUnsubscribed()) {
            seekSubscription.unsubscribe();
        }
    }

    @Override
    public void resetToCurrentPosition() {
        // Seeks to the start time of the fragment whose index is getBeatCount and reports it to
        // the presenter, without starting playback.
        int seekTo = (int) dataProvider.getStartTimeOf(dataProvider.getBeatCount());
        curPlayerView.setOnSeekCompleteListener(null);
        curPlayerView.seekTo(seekTo);
        presenter.onPlayProgressChanged(seekTo);
    }

    @Override
    public void playLooperRange(int index, long startPosition, long endPostion, boolean isRestart) {
        // Always reuses the loaded looper source; the long positions are narrowed to int
        // milliseconds.
        playLooper(index, (int) startPosition, (int) endPostion, true, isRestart);
    }

    @Override
    public void releasePlayers() {
        // Stopping is posted to the main thread, so the players stop later than this call, while
        // the preview timer is cancelled at once.
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (curPlayerView != null) {
                    curPlayerView.stop();
                }
                if (looperPlayerView != null) {
                    looperPlayerView.stop();
                }
            }
        });
        if (previewTimer != null) {
            previewTimer.unsubscribe();
        }


    }


    @Override
    public void seekToItem(int itemIndex) {
        int seekTo;
        resetPending = false;
        // Positive indexes seek to that item's start; 0 or a negative value instead selects the
        // fragment at getBeatCount, marks only that play param selected, and seeks to its start.
        if (itemIndex > 0) {
            seekTo = (int) dataProvider.getStartTimeOf(itemIndex);
        } else {
            int curIndex = dataProvider.getBeatCount();
            List<VideoEditPlayParam> editPlayParamList = dataProvider.getPlayParams();
            for (int position = 0; position < editPlayParamList.size(); position++) {
                VideoEditPlayParam videoEditPlayParam = editPlayParamList.get(position);
                videoEditPlayParam.isSelect = position == curIndex;
            }
            seekTo = (int) dataProvider.getStartTimeOf(curIndex);
        }
        presenter.onPlayProgressChanged(seekTo);
        // Reloads the main player and seeks without playing, which also brings the main view back
        // to the front.
        prepareAndSeek(seekTo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (looperActive) {
            // The loop is replayed with isUpdateLoop true only if the looper surface survived;
            // after a destroyed surface the fragment's source is loaded again.
            playLooper(looperIndex, looperStart, looperEnd, !looperSurfaceDestroyed, looperRestart);
        }
        // A paused main player with a live surface redraws its frame so effects show after
        // returning.
        if (surfaceReady && !curPlayerView.isPlaying()) {
            refreshPlayerFrame(curPlayerView);
        }
    }

    @Override
    public void applyCanvas(VideoCanvasEntity videoCanvas, int refreshPosition) {
        // Null canvases are ignored; otherwise the canvas is stored in the provider and applied to
        // the looper while a loop is active, else to the main player.
        if (videoCanvas != null) {
            dataProvider.setCanvas(videoCanvas);
            EditPlayerView playView;
            if (looperActive) {
                playView = looperPlayerView;
            } else {
                playView = curPlayerView;
            }
            PictureParamNode pictureParamNode = new PictureParamNode();
            // bgType 1 is an image background with gauss value 1.0, 2 is gauss only, 0 a solid
            // color from the resource id, and -1 removes the background; any other value is stored
            // but not sent to the player.
            if (videoCanvas.bgType == 1) {
                pictureParamNode.pictureEffectMode = 1;
                pictureParamNode.localPicPath = videoCanvas.imagePath;
                pictureParamNode.gaussParam = 1.0f;
                playView.getEditEffectWrapper().setPictureParam(pictureParamNode);
                // Only image canvases are remembered as pending when the surface is gone; they are
                // reapplied when it becomes available.
                if (surfaceDestroyed) {
                    pendingCanvas = videoCanvas;
                }
                Logger.debug("changeVideoCanvas  imagePath = " + videoCanvas.imagePath);
            } else if (videoCanvas.bgType == 2) {
                pictureParamNode.pictureEffectMode = 2;
                pictureParamNode.gaussParam = 1.0f;
                playView.getEditEffectWrapper().setPictureParam(pictureParamNode);
                Logger.debug("changeVideoCanvas  gauss");

            } else if (videoCanvas.bgType == 0) {
                float[] RGB = ColorResolver.toRgb(videoCanvas.resId);
                pictureParamNode.pictureEffectMode = 0;
                pictureParamNode.RGB = RGB;
                playView.getEditEffectWrapper().setPictureParam(pictureParamNode);
                Logger.debug("changeVideoCanvas color red = " + RGB[0] + " green = " + RGB[1] + " blue = " + RGB[2]);
            } else if (videoCanvas.bgType == -1) {
                pictureParamNode.pictureEffectMode = -1;
                playView.getEditEffectWrapper().setPictureParam(pictureParamNode);
                Logger.debug("changeVideoCanvas no effect");
            }
            // A paused view is redrawn at refreshPosition, for example 2000 seeks to 2000 ms; -1
            // or a playing view skips the seek.
            if (!playView.isPlaying()) {
                if (refreshPosition >= 0) {
                    playView.setOnSeekCompleteListener(null);
                    playView.seekTo(refreshPosition);
                }
            }
        }
    }

    @Override
    public void setLoopPlayMode(boolean loopPlayMode) {
        this.loopPlayMode = loopPlayMode;
    }

    @Override
    public void previewTranslate(final int previewIndex, final int seekPosition, final long previewDuration) {
        previewing = true;
        final List<TranslateParamNode> translateNode = dataProvider.getTranslateKeyframes();
        if (curPlayerView.getCurrentPosition() != seekPosition) {
            curPlayerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(EditPlayer editPlayer) {
                    curPlayerView.setOnSeekCompleteListener(null);
                    runPreview(previewIndex, previewDuration, seekPosition, translateNode);
                }
            });
            curPlayerView.seekTo(seekPosition);
        } else {
            runPreview(previewIndex, previewDuration, seekPosition, translateNode);
        }

    }

    @Override
    public void setTranslateParams(List<TranslateParamNode> nodeList) {
        // Null or empty lists are ignored, so these setters cannot clear parameters; clearing goes
        // through applyPlayEffects or seekToFragment.
        if (nodeList != null && nodeList.size() > 0) {
            this.curPlayerView.setTranslateParam(nodeList);
        }
    }

    @Override
    public void setPictureDynamicParams(List<PictureDynamicParamNode> nodeList) {
        if (nodeList != null && nodeList.size() > 0) {
            this.curPlayerView.setPictureDynamicParam(nodeList);
        }
    }

    @Override
    public void setSplitScreenParams(List<SplitScreenParamNode> nodeList) {
        if (nodeList != null && nodeList.size() > 0) {
            this.curPlayerView.setSplitScreenParam(nodeList);
        }
    }

    @Override
    public void seekToFragment(int fragIndex, boolean needSeekPlayer) {
        if (needSeekPlayer) {
            // Seeks 250 ms past the fragment's start, so a fragment starting at 3000 ms is entered
            // at 3250 ms, then plays and reapplies motion and translate effects after the seek.
            int seekPosition = (int) (dataProvider.getStartTimeOf(fragIndex) + 250);
            seekToAndRun(seekPosition, true, new Runnable() {
                @Override
                public void run() {
                    boolean autoEffect = dataProvider.isRepeating();
                    if (autoEffect) {
                        List<CurveAnimationParamNode> animList = dataProvider.getCurveAnimations();
                        curPlayerView.setCurveAnimation(animList);
                        curPlayerView.setPictureDynamicParam(null);
                    } else {
                        curPlayerView.setCurveAnimation(null);
                        List<PictureDynamicParamNode> pictureDynamicParamNodes = dataProvider.getPreviewDynamicPicNodes();
                        curPlayerView.setPictureDynamicParam(pictureDynamicParamNodes);
                    }

                    List<TranslateParamNode> list = dataProvider.getTranslateParams();
                    curPlayerView.setTranslateParam(list);
                }
            });
            // The presenter is told the new fragment right away, before the seek finishes.
            presenter.onPlayFragmentChanged(fragIndex);
        } else {
            // Without a seek the same effect switch is applied to the current position
            // immediately.
            boolean autoEffect = dataProvider.isRepeating();
            if (autoEffect) {
                List<CurveAnimationParamNode> animList = dataProvider.getCurveAnimations();
                curPlayerView.setCurveAnimation(animList);
                curPlayerView.setPictureDynamicParam(null);
            } else {
                curPlayerView.setCurveAnimation(null);
                List<PictureDynamicParamNode> pictureDynamicParamNodes = dataProvider.getPreviewDynamicPicNodes();
                curPlayerView.setPictureDynamicParam(pictureDynamicParamNodes);
            }
            List<TranslateParamNode> list = dataProvider.getTranslateParams();
            curPlayerView.setTranslateParam(list);
        }
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void setTogglePlayEnabled(boolean togglePlay) {
        this.togglePlayEnabled = togglePlay;
    }

    /**
     * Applies the preview keyframes and dynamic picture nodes, reports previewIndex and starts
     * playback; for seekPosition 1000 and previewTime 2000 the timer pauses at the first tick
     * reading 3000 ms or later.
     */
    private void runPreview(int previewIndex, final long previewTime, final long seekPosition, List<TranslateParamNode> translateNode) {
        curPlayerView.setTranslateParam(translateNode);
        final List<PictureDynamicParamNode> pictureDynamicParamNodes = dataProvider.getPreviewDynamicPicNodes();
        curPlayerView.setPictureDynamicParam(pictureDynamicParamNodes);
        presenter.onPlayFragmentChanged(previewIndex);
        startPlayback();
        // With no positive duration playback continues with no automatic stop and the preview flag
        // is cleared at once.
        if (previewTime > 0) {
            if (previewTimer != null) {
                previewTimer.unsubscribe();
            }
            // Pauses playback once the preview range has been played
            previewTimer = Observable.interval(0, 100, TimeUnit.MILLISECONDS, Schedulers.io())
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {

                        public void call(Object o) {
                            updateProgress((Long) o);
                        }

                        public void updateProgress(Long playedTime) {
                            if (previewTimer != null) {
                                long time = curPlayerView.getCurrentPosition();
                                Logger.debug("previewTranslate Current time =" + time + " end time_>" + (seekPosition + previewTime));
                                // pausePlayback clears previewing, and the timer is then cancelled
                                // and nulled so later ticks do nothing.
                                if (previewTimer != null && seekPosition + previewTime <= time) {
                                    pausePlayback();
                                    previewTimer.unsubscribe();
                                    previewTimer = null;
                                }
                            }
                        }
                    });

        } else {
            previewing = false;
        }

    }

    /**
     * Reloads the main player like preparePlayback but never plays; the seek listener is set
     * before the data source so that the seek made in onPrepared brings the main view back to the
     * front.
     */
    private void prepareAndSeek(final int seekTo) {

        releasePlayView(curPlayerView);
        curPlayerView.stop();
        List<SourceInfo> mediaSourceInfo = dataProvider.getSourcesFor(curPlayerView);
        curPlayerView.setExternalListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                if (paused) {
                    pausePlayback();
                }
                if (surfaceDestroyed) {
                    applyPlayEffects();
                    refreshPlayerFrame(curPlayerView);
                    pendingCanvas = null;
                    surfaceDestroyed = false;
                }
                surfaceReady = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceDestroyed = true;
                surfaceReady = false;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        curPlayerView.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(EditPlayer editPlayer, int what, int arg) {
                // Unlike preparePlayback, every fragment index reported here is forwarded.
                if (what == 4) {
                    presenter.onPlayFragmentChanged(arg);
                }
                return false;
            }
        });
        curPlayerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer editPlayer) {
                onPlaybackCompleted();
            }
        });
        curPlayerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                if (paused) {
                    pausePlayback();
                }
                applyPlayEffects();
                // Seeks once prepared; the listener set below reacts to this seek.
                curPlayerView.seekTo(seekTo);
            }
        });
        curPlayerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                                                    @Override
                                                    public void onSeekComplete(EditPlayer editPlayer) {
                                                        curPlayerView.setOnSeekCompleteListener(null);
                                                        looperPlayerView.setVisibility(View.INVISIBLE);
                                                        curPlayerView.setVisibility(View.VISIBLE);
                                                    }
                                                }
        );
        curPlayerView.setVolume(dataProvider.getVideoWidth());
        curPlayerView.setDataSource(mediaSourceInfo);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void setPresenter(Presenter presenter) {
        // The presenter is cast to the timeline presenter, so any other type fails here with a
        // ClassCastException.
        this.presenter = (VideoEditTimelinePresenter) presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player stops are posted to the main thread and run after destruction has begun.
        releasePlayers();
    }

    @Override
    public boolean isResetPending() {
        return resetPending;
    }

    @Override
    public void setDataProvider(VideoEditView provider) {
        this.dataProvider = provider;
    }
}
