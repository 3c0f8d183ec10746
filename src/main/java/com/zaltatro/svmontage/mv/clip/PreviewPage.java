/*
 * Plays the selected range of a video material on a loop inside a FixRatePlayView; the play
 * button, the overlay and the player itself each toggle playback. The presenter must be attached
 * before attachView, because initViews sends it the title. showRange loads the source or seeks
 * within it. On the first load, or when the range changes, it writes the range into playParam,
 * saves the draft session and renders a new cover on an IO thread. While looping, a 500 ms timer
 * polls the player, rewinds near the loop end and reports progress, and starting or pausing the
 * loop calls the presenter's pausePlay or startPlay.
 */
package com.zaltatro.svmontage.mv.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.widget.SimpleSurfaceTextureListener;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.material.view.wigter.FixRatePlayView;
import com.zaltatro.svmontage.mv.contract.ClipContract.PlayView;
import com.zaltatro.svmontage.mv.contract.ClipContract.SeekCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PreviewPage extends BaseLifecycle implements View.OnClickListener, SeekCallback {

    /**
     * Output file for the rendered cover; after a successful render its file URI becomes
     * playParam.firstFrameImg.
     */
    private final String savePath;

    private PlayView presenter;
    private VideoMaterialEntity playParam;
    /**
     * Loop bounds in player position units, set by showRange; loopDuration is loopEnd minus
     * loopStart, so the rewinds to loopEnd - loopDuration land on loopStart.
     */
    private long loopStart;
    private long loopEnd;
    private long loopDuration;
    private Subscription progressSubscription;
    private FixRatePlayView looperPlayerView;
    private ImageView playButton;
    /**
     * Set when the texture surface is destroyed; onResume and the surface-available callback use
     * it to restart from loopStart.
     */
    private boolean surfaceDestroyed;
    private Subscription coverSubscription;
    private View playOverlay;
    /**
     * True from the first showRange until stopPlayback; a showRange call while it is false forces
     * a draft save and cover render, and onResume restarts playback only while it is true.
     */
    private boolean loaded;
    private long currentTime;

    /**
     * Shared seek listener: after a seek it restarts looping unless the page is paused, so the
     * rewinds in the timer and the completion callback resume playback through here.
     */
    OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(EditPlayer player) {
            if (!paused) {
                startLooping();
            }
        }
    };
    private View rootView;

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    public PreviewPage(Activity activity, VideoMaterialEntity playParam, String savePath) {
        super(activity);
        this.playParam = playParam;
        this.savePath = savePath;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        this.rootView = view;
        // initViews needs rootView set and a presenter already attached.
        initViews();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isViewInvalid() {
        return isInvalid();
    }

    public void initViews() {
        looperPlayerView = (FixRatePlayView) rootView.findViewById(R.id.sv_video_edit_looper_player);
        playButton = ((ImageView) rootView.findViewById(R.id.iv_play_btn));
        playButton.setOnClickListener(this);
        playOverlay = rootView.findViewById(R.id.sv_video_play_btn);
        playOverlay.setOnClickListener(this);
        looperPlayerView.setOnClickListener(this);
        presenter.setTitle(playParam.mAudioEntity.path);
    }

    @Override
    public void showRange(long start, long end, boolean notify) {
        boolean isNeedUpload = false;
        if (!loaded) {
            isNeedUpload = true;
        }
        loaded = true;
        this.loopStart = start;
        this.loopEnd = end;
        this.loopDuration = loopEnd - loopStart;

        if (playParam != null) {
            // Only a changed range is written back; a repeat call with the same start and end
            // skips this and, after the first load, the save below as well.
            if (playParam.startTime != start || playParam.endTime != end) {
                playParam.startTime = start;
                playParam.endTime = end;
                // The export cuts by the clip's edit param (copied at selection), so it takes the
                // new range too.
                VideoEditPlayParam clip = new VideoEditPlayParam();
                clip.update(playParam);
                playParam.addVideoEditPlayParam(clip);
                isNeedUpload = true;
            }

            // On reaching the end of the media the player pauses and seeks back to loopStart; the
            // shared seek listener then restarts the loop.
            looperPlayerView.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(EditPlayer player) {
                    Logger.log("mLooperPlayerView  onCompletion");
                    looperPlayerView.pause();
                    looperPlayerView.seekTo((int) (loopEnd - loopDuration));
                }
            });
            // A destroyed surface is only flagged here; when a new one becomes available, the
            // player seeks to loopStart and starts directly, without waiting for the seek
            // callback.
            looperPlayerView.setExternalListener(new SimpleSurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    super.onSurfaceTextureAvailable(surface, width, height);
                    if (surfaceDestroyed) {
                        surfaceDestroyed = false;
                        looperPlayerView.seekTo((int) loopStart);
                        looperPlayerView.start();
                        updatePlayButton();
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    surfaceDestroyed = true;
                    return super.onSurfaceTextureDestroyed(surface);
                }
            });
            // Once prepared, the picture effect is applied, then the player seeks to loopStart and
            // registers the seek listener whose callback begins the loop.
            looperPlayerView.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(EditPlayer player) {
                    PictureParamNode param = new PictureParamNode();
                    param.pictureEffectMode = 2;

                    param.gaussParam = 1.0f;
                    looperPlayerView.getEditEffectWrapper().setPictureParam(param);
                    Logger.log("changeVideoCanvas  gauss");

                    looperPlayerView.seekTo((int) loopStart);
                    looperPlayerView.setOnSeekCompleteListener(seekCompleteListener);
                }
            });

            if (notify) {
                looperPlayerView.pause();
                // The listener is set before the seek so that the completion of this seek restarts
                // the loop.
                looperPlayerView.setOnSeekCompleteListener(seekCompleteListener);
                looperPlayerView.seekTo((int) start);
            } else {
                looperPlayerView.setDataSource(playParam.link);
                looperPlayerView.setVolume(-5);
            }
            // The draft is saved here before the cover exists and saved again once the cover
            // render succeeds.
            if (isNeedUpload && presenter != null) {
                DraftHelper.getInstance().putSession(presenter.getSession());
                generateCover();
            }
        }
    }

    /**
     * Renders the frame at playParam.startTime into savePath off the main thread; a new call first
     * cancels the previous subscription, so an earlier render no longer reaches the save step.
     */
    public void generateCover() {
        if (playParam == null) {
            return;
        }

        // Makes sure the template image directory exists before rendering.
        File file = new File(ServiceConfig.templateImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (coverSubscription != null) {
            coverSubscription.unsubscribe();
        }
        Logger.log("generateCover");
        coverSubscription = Observable.just(playParam.link)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {

                    @Override
                    public Boolean call(String videoPath) {
                        // Runs on the IO scheduler; firstFrameImg is replaced only when makeCover
                        // reports success.
                        boolean result = ImageUtils.makeCover(videoPath, savePath, playParam.startTime);
                        if (result) {
                            playParam.firstFrameImg = Uri.fromFile(new File(savePath)).toString();
                            Logger.log("generateCover " + playParam.firstFrameImg);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean result) {
                        // Back on the main thread, the session is saved again so the draft records
                        // the new firstFrameImg.
                        if (presenter != null && result) {
                            DraftHelper.getInstance().putSession(presenter.getSession());
                        }
                    }
                });
    }

    @Override
    public void showProgress(long current, float progress) {
        currentTime = current;
    }

    /**
     * Starts the timer and the player, calls presenter.pausePlay, shows the player 50 ms later if
     * it was hidden (as after stopPlayback), marks the surface ready and refreshes the button.
     */
    private void startLooping() {
        startProgressTimer();
        looperPlayerView.start();
        presenter.pausePlay();
        if (looperPlayerView.getVisibility() != View.VISIBLE) {
            looperPlayerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    looperPlayerView.setVisibility(View.VISIBLE);
                }
            }, 50);
        }
        looperPlayerView.markSurfaceReady();
        updatePlayButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * If the surface survived, the loop simply resumes; if it was destroyed, showRange with notify
     * false reloads the source, and it saves nothing because loaded is already true and the range
     * is unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loaded) {
            if (surfaceDestroyed) {
                showRange(loopStart, loopEnd, false);
            } else {
                startLooping();
            }
        }
    }

    /**
     * Counterpart of startLooping: pauses the player, stops the timer and calls
     * presenter.startPlay.
     */
    public void pausePlayback() {
        looperPlayerView.pause();
        cancelProgressTimer();
        presenter.startPlay();
        updatePlayButton();
    }

    /**
     * Clearing loaded keeps onResume from restarting, and removing the seek listener keeps a
     * pending seek from restarting the loop; the player stays hidden until startLooping shows it
     * again.
     */
    public void stopPlayback() {
        loaded = false;
        looperPlayerView.setOnSeekCompleteListener(null);
        looperPlayerView.stop();
        looperPlayerView.setVisibility(View.INVISIBLE);
        cancelProgressTimer();
        updatePlayButton();
    }

    /**
     * Decides by the player's own playing state, so a tap always flips whatever is actually
     * happening.
     */
    public void togglePlayback() {
        if (looperPlayerView.isPlaying()) {
            pausePlayback();
        } else {
            startLooping();
        }
    }

    /**
     * Stops playback, cancels a cover render still in flight, then calls presenter.stopPlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        if (coverSubscription != null) {
            coverSubscription.unsubscribe();
        }
        if (presenter != null) {
            presenter.stopPlay();
        }
    }

    /**
     * Ticks start at once and repeat every 500 ms; ticks the main thread cannot keep up with are
     * dropped, and any earlier timer is cancelled first so only one runs.
     */
    private void startProgressTimer() {
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        Logger.log("startIntervalTimer  notifyPlayProgressChange");
        progressSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long time) {
                        long currentTime = looperPlayerView.getCurrentPosition();
                        // A position of -1 means none is available yet, and such ticks are
                        // skipped.
                        if (currentTime != -1) {
                            // Rewind to the loop start shortly before the loop end is reached.
                            if (currentTime + 100 >= loopEnd) {
                                // With loopEnd 7000 this fires from position 6900 on; the seek
                                // listener then restarts playback at loopStart.
                                looperPlayerView.pause();
                                looperPlayerView.seekTo((int) (loopEnd - loopDuration));
                            }
                            // Example: loopStart 2000, loopDuration 5000 and position 6500 give
                            // progress 0.9.
                            float progress = (currentTime - loopStart) * 1.0f / loopDuration;
                            Logger.log("mLooperPlayerView Timer:" + currentTime + " ---mLoopStartPosition : " + loopStart + " ---progress : " + progress);
                            presenter.setPlayProgress(currentTime, progress);
                        }
                    }
                });
    }

    /**
     * Does nothing until initViews has found the views; while playing it shows the stop icon and
     * hides the overlay, otherwise it shows the play icon with the overlay visible.
     */
    public void updatePlayButton() {
        if (looperPlayerView == null || playButton == null) {
            return;
        }
        boolean isPlaying = looperPlayerView.isPlaying();
        playButton.setImageResource(isPlaying ? R.drawable.dk_edit_icon_stop : R.drawable.dk_edit_icon_play);
        playOverlay.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
    }

    private void cancelProgressTimer() {
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        // The play button, the overlay and the player surface all toggle playback.
        int id = v.getId();
        if (id == R.id.iv_play_btn || id == R.id.sv_video_play_btn || id == R.id.sv_video_edit_looper_player) {
            togglePlayback();
        }
    }

    /**
     * The presenter must implement PlayView, or this cast throws.
     */
    public void setPresenter(Presenter presenter) {
        this.presenter = (PlayView) presenter;
    }

}
