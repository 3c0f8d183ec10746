/*
 * Plays a material video over and over between a start and an end time, and reports the play
 * position to a speed controller while it plays. A range comes in through onRangeChanged, which
 * sets listeners on the play view and either seeks in the loaded source or loads the source again.
 * Each finished seek starts playback and a 200 ms polling timer through seekListener. The timer
 * pauses and seeks back to the loop start near the end, and that seek's completion restarts
 * playback. Pause, resume, destroy and clicks on the view or the button stop, restart or toggle
 * this cycle.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentListeners;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.view.wigter.FixRatePlayView;
import com.zaltatro.shortvideoapp.widget.SimpleSurfaceTextureListener;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description: 循环播放模式
 */
public class LoopPlayer extends BaseLifecycle implements View.OnClickListener, SegmentListeners.TrimListener {

    private FixRatePlayView playView;
    private ImageView playButton;

    /**
     * Receives the current position and its fraction of the loop on every timer tick; it is set by
     * casting whatever presenter is attached.
     */
    private SegmentListeners.SpeedController presenter;
    /**
     * True after the texture is destroyed; onResume and onSurfaceTextureAvailable use it to decide
     * whether the source must be reloaded and restarted.
     */
    private boolean surfaceLost;
    /**
     * Set by onRangeChanged and cleared by stopPlayback; onResume restarts the loop only while it
     * is true.
     */
    private boolean loopEnabled;
    /**
     * loopStart and loopEnd are positions in the source, and loopDuration is their difference, so
     * loopEnd - loopDuration always equals loopStart.
     */
    private long loopDuration;
    private long loopStart;
    private long loopEnd;
    private Subscription timerSubscription;
    private VideoMaterialEntity material;

    /**
     * Throws ClassCastException unless the object is a SpeedController, because setPresenter casts
     * twice.
     */
    @Override
    public void attachPresenter(Object p) {
        setPresenter((Presenter) p);
    }

    public LoopPlayer(Activity activity,  VideoMaterialEntity playParam) {
        super(activity);
        this.material = playParam;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        this.rootView = rootView;
        // rootView must be stored first, because initViews looks up both views inside it.
        initViews();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }

    private View rootView;

    public void initViews() {
        playView = (FixRatePlayView) rootView.findViewById(R.id.sv_video_edit_looper_player);
        playView.setOnClickListener(this);
        playButton = (ImageView) rootView.findViewById(R.id.sv_video_play_btn);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onRangeChanged(final long start, final long end, boolean play) {
        loopEnabled = true;
        setButtonVisibility(View.INVISIBLE);
        loopStart = start;
        loopEnd = end;
        loopDuration = loopEnd - loopStart;
        if (material != null) {

            playView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(EditPlayer iMediaPlayer) {
                    Logger.debug("mLooperPlayerView  onCompletion");
                    playView.pause();
                    // The target is loopStart (for example 7000 - 5000 = 2000), so finishing the
                    // source also jumps back to the loop start.
                    playView.seekTo((int) (loopEnd - loopDuration));
                }
            });
            playView.setExternalListener(new SimpleSurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    super.onSurfaceTextureAvailable(surface, width, height);
                    // Only a texture that came back after being destroyed restarts here; the first
                    // time it becomes available, this listener does nothing.
                    if (surfaceLost) {
                        surfaceLost = false;
                        playView.seekTo((int) loopStart);
                        playView.start();
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    surfaceLost = true;
                    return super.onSurfaceTextureDestroyed(surface);
                }
            });

            playView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(EditPlayer iMediaPlayer) {
                    // Applies a picture effect before the first seek, then sets seekListener so
                    // that this seek also starts playback.
                    PictureParamNode pictureParamNode = new PictureParamNode();
                    pictureParamNode.pictureEffectMode = 2;
                    pictureParamNode.gaussParam = 1f;
                    playView.getEditEffectWrapper().setPictureParam(pictureParamNode);
                    Logger.debug("changeVideoCanvas  gauss");
                    playView.seekTo((int) loopStart);
                    playView.setOnSeekCompleteListener(seekListener);
                }
            });

            // onResume passes !surfaceLost here, so a lost surface leads to a full reload instead
            // of a plain seek.
            if (play) {
                playView.pause();
                playView.setOnSeekCompleteListener(seekListener);
                playView.seekTo((int) start);
            } else {
                playView.setDataSource(material.link);
            }

        }
    }

    OnSeekCompleteListener seekListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(EditPlayer mediaPlayer) {
            // paused comes from BaseLifecycle; a seek that ends while the page is paused leaves
            // playback and the timer stopped.
            if (!paused) {
                startProgressTimer();
                playView.start();
                if (playView.getVisibility() != View.VISIBLE) {
                    playView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playView.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                }
                // The view is shown 50 ms after playback starts, only if it is not already
                // visible.
                playView.markSurfaceReady();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored range, and reloads the source if its surface was destroyed while the
        // page was paused.
        if (loopEnabled) {
            // 暂停的时候SurfaceTextureListener会执行surfaceDestroyed把surface释放
            onRangeChanged(loopStart, loopEnd, !surfaceLost);
        }
    }


    public void pausePlayback() {
        playView.pause();
        stopProgressTimer();
        setButtonVisibility(View.VISIBLE);
    }

    /**
     * The seek listener is removed first, so a seek still pending cannot start playback again
     * after stop.
     */
    public void stopPlayback() {
        loopEnabled = false;
        playView.setOnSeekCompleteListener(null);
        playView.stop();
        playView.setVisibility(View.INVISIBLE);
        stopProgressTimer();
    }

    /**
     * When the view is not playing, the stored range is replayed with play true, which seeks to
     * loopStart instead of resuming at the current position.
     */
    public void togglePlayback() {
        if (playView.isPlaying()) {
            pausePlayback();
        } else {
            onRangeChanged(loopStart, loopEnd, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    private void startProgressTimer() {
        // Ends any earlier timer, so at most one subscription polls the position.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        Logger.debug("startIntervalTimer  notifyPlayProgressChange");
        // Ticks start at once and repeat every 200 ms on an io thread; ticks the main thread
        // cannot keep up with are dropped, and the position is read on the main thread.
        timerSubscription = rx.Observable.interval(0, 200, TimeUnit.MILLISECONDS, Schedulers.io()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Long>() {
            @Override
            public void call(Long aLong) {
                long msec = playView.getCurrentPosition();
                // A position of -1 is skipped: no seek and no report.
                if (msec == -1) {
                    return;
                }
                // The check works 100 ms early because ticks are 200 ms apart: with loopEnd 7000,
                // position 6900 already seeks back.
                if (msec + 100 >= loopEnd) { // 接近片段结尾时回到片段起点
                    playView.pause();
                    playView.seekTo((int) (loopEnd - loopDuration));
                }

                Logger.debug("mLooperPlayerView Timer" + msec);
                // Example: loopStart 2000, loopEnd 7000 and msec 4500 give 2500 / 5000 = 0.5.
                float percent = (msec - loopStart) * 1f / (loopDuration);
                presenter.setSpeed(msec, percent);
            }
        });
    }

    private void stopProgressTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }

    private void setButtonVisibility(int visibility) {
        playButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_video_edit_looper_player || v.getId() == R.id.sv_video_play_btn) {
            togglePlayback();
        }
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (SegmentListeners.SpeedController) presenter;
    }
}
