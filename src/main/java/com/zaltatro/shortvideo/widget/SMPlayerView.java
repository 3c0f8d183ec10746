/*
 * Plays a session's audio track with a MediaPlayer and keeps a stack of pooled video views in step
 * with it, showing whichever video segment the session maps to the current audio position. While
 * the audio plays, a task posted every 60 ms reads the position and maps it to a segment index. It
 * then swaps or seeks the video views, reports progress to an optional SMPlayController and stops
 * at the playable length. New video views go beneath the current one, so the container's last
 * child is the segment on screen and the next segment can load underneath it. A cover image hides
 * the frame until a prepared, playing video view reports a surface update, and it returns when
 * views are cleared or a surface is destroyed.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.LoadingImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * setSession must run before play, seekTo or togglePlayback do anything, because the audio is
 * prepared only there; once preparation finishes, playback starts by itself.
 */
public class SMPlayerView extends RelativeLayout {

    /**
     * Corner radius handed to every fitToContainer call on the cover.
     */
    private int cornerRadius = 4;

    /**
     * Created in initView and again on attach after a detach has released and cleared it, so it is
     * null only between a detach and the next attach.
     */
    private MainThreadMediaPlayer mediaPlayer;
    private SMPlayController playController;
    private SMLvSession session;
    private FrameLayout videoContainer;

    /**
     * Set only in onPrepared and cleared on error or release; together with a non-null player it
     * gates every position and duration read through isReady.
     */
    private boolean prepared = false;
    /**
     * Frame size chosen in onSizeChanged; while either is zero, onMeasure leaves the parent's
     * specs untouched.
     */
    private int viewHeight = 0, viewWidth = 0;
    /**
     * curIndex is the segment covering the current audio position, -1 before the first update;
     * beforeSeekIndex holds the value curIndex had before the latest updateIndex or seekTo, and
     * syncPlayback compares the two to decide how to move the video views.
     */
    private int curIndex = -1, beforeSeekIndex = -1;

    private Handler handler;
    private SVResizeImageView coverView;
    private TextView debugText;

    private LoadingImageView loadingView;

    /**
     * Polling loop tied to playback: startPlayback posts it, pausePlayback removes it, and it
     * reposts itself only while the player is playing, so one pause ends the loop.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isReady()) {
                int playPosition = mediaPlayer.getCurrentPosition();
                updateIndex(playPosition);
                updateDebugInfo(playPosition);
                syncPlayback(playPosition, false);
                if (playController != null) {
                    playController.onProgress(SMPlayerView.this, playPosition);
                }
                // Stops at the shorter of the audio length and the session's segment duration;
                // e.g. a 30000 ms track with 15000 ms of segments pauses on the first tick past
                // 15000, rewound to 0 for the next start.
                if(playPosition > getCanPlayDuration()){
                    mediaPlayer.seekTo(0);
                    pausePlayback();
                }
            }
            if (isPlaying()) {
                handler.postDelayed(this, 60L);
            }
        }
    };
    /**
     * Posted from onSurfaceUpdated, possibly several times before it runs; removing its own
     * callbacks drops the queued duplicates.
     */
    private Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            setCoverVisible(false);
            handler.removeCallbacks(hideCoverTask);
        }
    };

    public SMPlayerView(Context context) {
        this(context, null);
    }

    public SMPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both styled constructors end in initView, so every instance builds its children and player
     * the same way.
     */
    public SMPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public SMPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Builds the children in z-order: video container at the bottom, cover above it, loading
     * indicator on top, all centred and filling the view. The cover stays plain black until a
     * session supplies a frame image. The handler uses the looper of the constructing thread, and
     * the polling, cover and loading tasks all run through it.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        prepareCacheDir();
        handler = new Handler();
        loadingView = new LoadingImageView(context, attrs, defStyleAttr);
        videoContainer = new FrameLayout(context, attrs, defStyleAttr);
        coverView = new SVResizeImageView(context, attrs, defStyleAttr);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(videoContainer, params);
        addView(coverView, coverParams);
        addView(loadingView, params);
        coverView.setActualImageResource(R.color.fx_black);
        initPlayerListeners();
        initDebugView();
    }

    private void setLoadingVisible(boolean visible){
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once onSizeChanged has fixed the frame, both dimensions are forced to it, replacing the
        // sizes the parent offered.
        if (viewWidth > 0 && viewHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputed only when the height actually changes, so the remeasure that later reports
        // the clamped height leaves the frame alone.
        if (viewHeight == 0 || viewHeight != h) {
            // keep a 9:16 frame, no wider than the screen width minus 120dp
            viewHeight = h;
            viewWidth = Math.round(viewHeight  * 9f / 16 );
            int maxW = ScreenUtils.getScreenWidth(AppGlobal.getApplication()) - ScreenUtils.dp2px(AppGlobal.getApplication(), 120f);
            // For h = 1600 the width is 900; on a 1080 px screen where 120dp is 360 px, maxW is
            // 720, so the frame becomes 720 x 1280. The next measure reports 1280, equal to
            // viewHeight, and this block is skipped.
            if (viewWidth > maxW) {
                viewWidth = maxW;
                viewHeight = Math.round(maxW * 16f / 9 );
            }
            coverView.fitToContainer(cornerRadius, viewWidth, viewHeight, 9, 16);
            // requestLayout is posted instead of called inline because this runs inside a layout
            // pass; the next pass lets onMeasure apply the new frame.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 50L);
        }
        // The parent is told the computed frame, not w and h.
        super.onSizeChanged(viewWidth, viewHeight, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-creates the player if a detach released it and rebinds all four listeners; the screen
        // stays on while the view is attached to an Activity.
        initPlayerListeners();
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Posted tasks are removed before the player is released, so progressTask and
        // hideCoverTask cannot run against a released player. The reference is cleared and a new
        // player is created on the next attach.
        handler.removeCallbacksAndMessages(null);
        // pausePlayback runs before release because it acts only while prepared is still true,
        // which stops the top video view and reports the state change.
        if (mediaPlayer != null) {
            pausePlayback();
            mediaPlayer.release();
            prepared = false;
            mediaPlayer = null;
        }
        // clearViews moves every video view into the pool, and the loop then releases each pooled
        // view.
        clearViews();
        for (SMTextureViewWrapper videoView : viewPool) {
            if (videoView != null) {
                videoView.release();
            }
        }
    }

    /**
     * Can run on every attach: it creates the player only when none exists and then replaces each
     * listener.
     */
    private void initPlayerListeners() {
        if (mediaPlayer == null) {
            mediaPlayer = new MainThreadMediaPlayer();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation ends in automatic playback; the controller hears onPrepared before
                // the first start.
                prepared = true;
                if (playController != null) {
                    playController.onPrepared(SMPlayerView.this);
                }
                startPlayback();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // pause runs while prepared is still true so the progress loop and video view
                // stop; returning true marks the error handled, which keeps MediaPlayer from also
                // calling the completion listener.
                pause();
                mediaPlayer.reset();
                prepared = false;
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The audio is rewound before pausing, so the next play starts at the beginning;
                // the resulting seek completion resyncs the video stack for position 0.
                mediaPlayer.seekTo(0);
                pausePlayback();
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // After any audio seek the index is recomputed and the top video view is seeked
                // too (needSeek true), unlike the polling path, which only keeps views running.
                int cur = mp.getCurrentPosition();
                updateIndex(cur);
                syncPlayback(cur, true);
                if (playController != null) {
                    playController.onProgress(SMPlayerView.this, cur);
                }
            }
        });
    }

    /**
     * Does nothing until prepared; starting posts the polling loop at once and resumes or rebuilds
     * the top video view.
     */
    private void startPlayback() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            handler.post(progressTask);
            if (playController != null) {
                playController.onPlayStateChanged(this, isPlaying());
            }
            refreshTopView(false);
        }
    }

    /**
     * Mirrors startPlayback; the debug text is refreshed once here because the polling loop that
     * normally refreshes it has just been removed.
     */
    private void pausePlayback() {
        if (Logger.logEnabled) {
            Logger.log("pause audio: ");
        }
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            if (playController != null) {
                playController.onPlayStateChanged(this, isPlaying());
            }
            pauseTopView();
            updateDebugInfo(getCurrentPosition());
        }
    }

    public void play() {
        startPlayback();
    }

    public void pause() {
        pausePlayback();
    }

    /**
     * Zero while not ready, which also makes getCanPlayDuration zero.
     */
    public int getDuration() {
        return isReady() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Needs a session; the result bounds playback in the polling loop.
     */
    public int getCanPlayDuration(){
        return Math.min(getDuration(),session.getSegmentDuration());
    }

    /**
     * Shows the cover of the first segment, resets the player and prepares the audio path
     * asynchronously, then syncs the video views for position 0. Without an audio path the player
     * keeps its previous source and state; a failing setDataSource is only printed, leaving
     * prepared unchanged.
     */
    public void setSession(SMLvSession source) {
        session = source;
        if (session != null) {
            updateCover(0);
            AudioEntity entity = session.mAudioEntity;
            if (entity != null && !TextUtils.isEmpty(entity.path)) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(entity.path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            syncPlayback(0, false);
        }
    }

    /**
     * Rebuilds the video stack for the segment at curIndex at the current audio position, then
     * resumes playback if prepared.
     */
    public void refreshPlayback() {
        int msec = getCurrentPosition();
        updateCover(msec);
        clearViews();
        prepareSegment(curIndex);
        play();
    }


    /**
     * msec only picks the cover image; the segment prepared is still the one at curIndex.
     */
    public void switchToPosition(int msec) {
        clearViews();
        updateCover(msec);
        prepareSegment(curIndex);
        play();
    }

    /**
     * The cover's tag stores the URL last requested, so repeated calls for the same segment skip
     * the reload. The image is fitted to 9:16 at once and refitted to the decoded size when it
     * arrives. A segment without material clears the tag and shows the empty background, and the
     * cover is made visible in every case where a session is set.
     */
    private void updateCover(int atTime) {
        if (session != null) {
            AudioSegementEntity video = session.getVideo(atTime);
            if (video != null && video.mMaterial != null) {
                String coverUrl = video.mMaterial.firstFrameImg;
                if (Logger.logEnabled) {
                    Logger.log("updateCover: " + coverUrl);
                }
                String url = (String) coverView.getTag();
                if (!TextUtils.equals(url, coverUrl)) {
                    coverView.setTag(coverUrl);
                    coverView.fitToContainer(cornerRadius, viewWidth, viewHeight, 9, 16);
                    DraweeHelper.forView(coverView)
                            .setPlaceholder(R.drawable.fx_pub_empty_background)
                            .setUrl(coverUrl)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    super.onFinalImageSet(id, imageInfo, animatable);
                                    if (imageInfo != null) {
                                        coverView.fitToContainer(cornerRadius, viewWidth, viewHeight, imageInfo.getWidth(), imageInfo.getHeight());
                                        if (Logger.logEnabled) {
                                            Logger.log("image [w,h]: [" + imageInfo.getWidth() + "," + imageInfo.getHeight() + "]");
                                        }
                                    }
                                }
                            }).show();
                }
            } else {
                coverView.setTag(null);
                coverView.setActualImageResource(R.drawable.fx_pub_empty_background);
            }
            setCoverVisible(true);
        }
    }


    private void setCoverVisible(boolean visible) {
        coverView.setVisibility(visible ? VISIBLE : GONE);
        if (Logger.logEnabled) {
            Logger.log("updateCover: " + visible);
        }
    }


    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * When not ready, reloads the current session instead; playback then starts from onPrepared.
     */
    public void togglePlayback() {
        if (isReady()) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else {
            setSession(session);
        }
    }

    /**
     * Ignored until prepared; the index bookkeeping and video resync happen in onSeekComplete.
     */
    public void seekTo(int msec) {
        if (isReady()) {
            beforeSeekIndex = curIndex;
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isReady() {
        return prepared && mediaPlayer != null;
    }

    public void setOnSMPlayController(SMPlayController playController) {
        this.playController = playController;
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Notified of audio preparation, of each progress tick and seek completion with the audio
     * position in ms, and of start or pause with the playing state read right after the change.
     */
    public interface SMPlayController {
        void onPrepared(SMPlayerView playerView);

        void onProgress(SMPlayerView view, int currentPosition);

        void onPlayStateChanged(SMPlayerView view, boolean playing);
    }

    /**
     * Video views removed from the container wait here for reuse by prepareSegment; new views are
     * created only when it is empty.
     */
    private Queue<SMTextureViewWrapper> viewPool = new LinkedList<>();

    /**
     * Every new view reports through playerListener.
     */
    private SMTextureViewWrapper createVideoView() {
        SMTextureViewWrapper view = new SMTextureViewWrapper(getContext(), null);
        view.setSMPlayController(playerListener);
        if (Logger.logEnabled) {
            Logger.log("new playView: " + view.getSVPlayerViewID());
        }
        return view;
    }


    /**
     * Creates the cache root folder if absent; the mkdirs result is ignored.
     */
    private void prepareCacheDir() {
        File dir = new File(ServiceConfig.svCacheRootDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Same index: keep the top view running, seeking it when needSeek. Index advanced by one: the
     * finished top view goes to the pool and the view prepared underneath becomes the top. Any
     * other jump, e.g. from 2 to 5 after a seek: clear the stack and prepare the new segment from
     * scratch.
     */
    private void syncPlayback(int msec, boolean needSeek) {
        if (Logger.logEnabled) {
            Logger.log("mBeforeSeekIndex: " + beforeSeekIndex + ",curIndex = " + curIndex);
        }
        if (beforeSeekIndex == curIndex) {
            refreshTopView(needSeek);
        } else if (beforeSeekIndex + 1 == curIndex) {
            SMTextureViewWrapper view = getTopVideoView();
            recycleView(view);
            refreshTopView(needSeek);
        } else if (hasSegment(curIndex)) {
            clearViews();
            prepareSegment(curIndex);
        }
    }

    /**
     * Pauses the visible view and raises the cover before emptying the container, so the cover
     * hides the switch; every video view goes back to the pool.
     */
    private void clearViews() {
        pauseTopView();
        updateCover(getCurrentPosition());
        while (videoContainer.getChildCount() > 0) {
            View view = videoContainer.getChildAt(0);
            if (view instanceof SMTextureViewWrapper) {
                SMTextureViewWrapper smTextureView = (SMTextureViewWrapper) view;
                recycleView(smTextureView);
            }
        }
        videoContainer.removeAllViews();
    }

    /**
     * Records the old index before mapping msec to a segment, giving syncPlayback the pair it
     * compares.
     */
    private int updateIndex(int msec) {
        beforeSeekIndex = curIndex;
        curIndex = session.getIndex(msec);
        return curIndex;
    }

    /**
     * Detaches the view from any previous parent, stopping it, then inserts it at index 0 so it
     * sits below the current top view.
     */
    private void attachView(SMTextureViewWrapper view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
            view.stop();
        }
        videoContainer.addView(view, 0);
    }

    private void recycleView(SMTextureViewWrapper view) {
        if (view != null) {
            videoContainer.removeView(view);
            viewPool.add(view);
            if (Logger.logEnabled) {
                Logger.log("cache view: " + view.getSVPlayerViewID());
            }
        }
    }

    /**
     * True when a session is set and index is below the number of video segments.
     */
    private boolean hasSegment(int index) {
        return session != null && index < session.mVideoList.size();
    }

    /**
     * Takes a pooled or new view, puts it beneath the stack and loads the segment's material link
     * starting at its pts plus 200 ms. Example: audio at 5200 in a 4000 to 7000 segment gives pts
     * 1200 and a seek to 1400; for a next segment starting at 7000 the pts is negative, becomes 0,
     * and the seek goes to 200. A view that reports prepared at once still keeps the cover up
     * until its surface updates.
     */
    private void prepareSegment(int index) {
        if (hasSegment(index)) {
            int pts = getSegmentPts(index);
            AudioSegementEntity nextItem = session.getVideoByIndex(index);
            if (nextItem != null && nextItem.mMaterial != null) {
                String videoUrl = nextItem.mMaterial.link;
                SMTextureViewWrapper view = viewPool.poll();
                if (view == null) {
                    view = createVideoView();
                }
                attachView(view);
                view.setDataSource(videoUrl);
                view.seekTo(pts + 200);
                view.prepare();
                if (view.isPrepared()) {
                    setCoverVisible(true);
                }
            }
        }
    }


    /**
     * The last child is the top; with no children getChildAt(-1) returns null, which callers treat
     * as an empty stack.
     */
    private SMTextureViewWrapper getTopVideoView() {
        int top = videoContainer.getChildCount();
        return (SMTextureViewWrapper) videoContainer.getChildAt(top - 1);
    }

    /**
     * With no top view the stack is rebuilt for curIndex; otherwise the view is started when the
     * audio plays and seeked to the audio-derived pts only on request.
     */
    private void refreshTopView(boolean needSeek) {
        SMTextureViewWrapper topView = getTopVideoView();
        if (topView != null) {
            int pts = getSegmentPts(curIndex);
            topView.startIfNeeded(isPlaying());
            if (needSeek) {
                topView.seekTo(pts + 200);
            }
        } else {
            clearViews();
            prepareSegment(curIndex);
        }
    }


    private void pauseTopView() {
        SMTextureViewWrapper view = getTopVideoView();
        if (view != null) {
            if (Logger.logEnabled) {
                Logger.log("pauseTopVideoView: " + view.getSVPlayerViewID());
            }
            view.pause();
        }
    }


    /**
     * Audio position minus the segment start, reset to 0 when it falls at or before the start or
     * at or past the segment length, then shifted by startTime for local material. Example: audio
     * 5200, start 4000, end 7000 gives 1200; with local startTime 500 it gives 1700. Returns 0
     * when not ready or when index has no segment.
     */
    private int getSegmentPts(int index) {
        if (isReady()) {
            int cur = mediaPlayer.getCurrentPosition();
            AudioSegementEntity curItem = session.getVideoByIndex(index);
            if (curItem != null) {
                int pts = cur - curItem.getStart();
                if (Logger.logEnabled) {
                    Logger.log("pts: " + pts);
                }
                if (pts <= 0 || pts >= curItem.getEnd() - curItem.getStart()) {
                    pts = 0;
                }
                if (curItem.mMaterial.isLocal) {
                    pts += curItem.mMaterial.startTime;
                    if (Logger.logEnabled) {
                        Logger.log("local pts: " + pts);
                    }
                }
                return pts;
            }
        }
        return 0;
    }

    private int getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Allocated only when debug is enabled, the only case in which updateDebugInfo touches it.
     */
    private StringBuilder info;

    private void initDebugView() {
        if (Logger.debugEnabled) {
            if (debugText == null) {
                debugText = new TextView(getContext());
                info = new StringBuilder();
            }
            debugText.setTextColor(Color.RED);
            debugText.setTextSize(12);
            addView(debugText);
        }
    }

    /**
     * Builds a multi-line readout of audio position, segment index, segment and local clip times,
     * pts, playing state and top view id.
     */
    private void updateDebugInfo(int msec) {
        if (Logger.debugEnabled) {
            info.setLength(0);
            SMTextureViewWrapper topView = getTopVideoView();
            long id = 0;
            if (topView != null) {
                id = topView.getSVPlayerViewID();
            }
            info.append("当前音乐播放：").append(msec).append("\n")
                    .append("对应视频片段：").append(curIndex).append("/").append(session.getSegmentSize()).append("\n");
            AudioSegementEntity entity = session.getVideoByIndex(curIndex);
            if (entity != null) {
                info.append("片段开始时间:").append(entity.getStart()).append("\n")
                        .append("片段结束时间:").append(entity.getEnd()).append("\n")
                        .append("片段持续时长:").append(entity.getEnd() - entity.getStart()).append("\n")
                        .append("片段pts时间:").append(getSegmentPts(curIndex)).append("\n")
                        .append("是否本地视频:").append(entity.mMaterial.isLocal).append("\n")
                        .append("本地开始时间:").append(entity.mMaterial.startTime).append("\n")
                        .append("本地结束时间:").append(entity.mMaterial.endTime).append("\n")
                        .append("本地持续时长:").append(entity.mMaterial.endTime - entity.mMaterial.startTime).append("\n")
                        .append("isPlay:").append(isPlaying()).append("\n")
                        .append("svPlayViewId:").append(id).append("\n");
            }
            if (debugText != null) {
                debugText.setText(info);
            }
        }
    }

    /**
     * Shared by every video view; callbacks that change views or visibility post to the handler,
     * while seek, completion and surface callbacks act directly.
     */
    private SvPlayerView.SvPlayerListener playerListener = new SvPlayerView.SvPlayerListener() {

        // Limits the surface-update log to one line per cycle; reset on prepare, seek completion
        // and surface destruction.
        private boolean logged = false;

        @Override
        public void onLoadingChanged(SvPlayerView view, final boolean isLoading) {
            if (Logger.logEnabled) {
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared() + ",isLoading" + isLoading);
            }
            // Loading changes are shown only for a view that has already prepared.
            if (view.isPrepared()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(isLoading);
                    }
                });
            }

        }

        @Override
        public void onPrepared(SvPlayerView view) {
            if (Logger.logEnabled) {
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
            }
            if(view.isPrepared()){
                logged = false;
                // The loading indicator is hidden 50 ms after a view prepares.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                    }
                },50);
            }
        }

        @Override
        public void onFirstFrameRendered(final SvPlayerView view) {
            if (Logger.logEnabled) {
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Acts only when a later segment exists: the reporting view goes to the pool,
                    // and whichever view is now on top is started, or the stack is rebuilt if none
                    // is left.
                    if (hasSegment(curIndex + 1)) {
                        recycleView((SMTextureViewWrapper) view);
                        refreshTopView(false);
                    }
                }
            });
        }

        @Override
        public void onSeekCompleted(SvPlayerView view) {
            if (Logger.logEnabled) {
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
            }
            // The video resumes after its own seek only if the audio is playing.
            if (view.isPrepared()) {
                logged = false;
                view.startIfNeeded(isPlaying());
            }
        }

        @Override
        public void onCompleted(SvPlayerView view) {
            if (Logger.logEnabled) {
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
            }
            // A finished clip gets startIfNeeded again with the audio's playing state.
            if (view.isPrepared()) {
                view.startIfNeeded(isPlaying());
            }
        }

        @Override
        public void onSurfaceUpdated(SvPlayerView view) {
            boolean isCompleted = false;
            if (!logged) {
                logged = true;
                Logger.log("SMPlayController: " + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
            }
            // Once the reporting view is prepared and playing while the cover is showing, the
            // cover is hidden 80 ms later.
            if (view.isPrepared() && view.isPlaying() && coverView != null && coverView.getVisibility() == VISIBLE) {
                Logger.log("SMPlayController: id=" + view.getSVPlayerViewID() + ",isloaded=" + view.isPrepared());
                handler.postDelayed(hideCoverTask, 80L);
            }
            // canLoadNext is cleared after preparing, so each view prepares the next segment at
            // most once until it is set again.
            if (view.isPrepared() && view.canLoadNext()) {
                int curPos = getSegmentPts(curIndex);
                // curPos includes a local clip's startTime offset. Past 3000 ms, or while the view is
                // on top, the next segment is prepared underneath the current one.
                if (curPos > 3000 || view.isTopView()) {
                    isCompleted = true;
                }
                int next = curIndex + 1;
                if (Logger.logEnabled) {
                    Logger.log("curPos: " + curPos + ",next=" + next + ",hasNext" + hasSegment(next) + ",id=" + view.getSVPlayerViewID());
                }
                if (isCompleted) {
                    prepareSegment(next);
                    view.setCanLoadNext(false);
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SvPlayerView view) {
            // A destroyed surface shows nothing, so the cover for the current audio position
            // returns.
            if (view != null && view.isPrepared()) {
                updateCover(getCurrentPosition());
                logged = false;
            }
        }
    };

}
