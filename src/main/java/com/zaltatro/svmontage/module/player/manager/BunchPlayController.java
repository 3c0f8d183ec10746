/*
 * Plays a list of video segments silently in step with one audio track, with the audio MediaPlayer
 * as the clock. Video player views are stacked in a RelativeLayout: the last child is the visible
 * top player and the child below it is the next player. scheduleTimePoints turns the audio
 * position into delayed Handler messages that load, pre-create and swap to each segment, and
 * handleMessage carries them out. A swap starts the next view muted and releaseTopPlayer later
 * removes the old top into a recycle queue. setContainer and setSegments must come before
 * startPlayback, and every start path checks visibleToUser and paused.
 */
package com.zaltatro.svmontage.module.player.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.common.helper.HardwareDecodeHelper;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.module.player.widget.BunchPlayerViewWrapper;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/***
 * 音频 + 前面的音视频播放管理类：segmentPosition :视频切片段播放位置 totalPosition：音视频混合的位置（音频的播放位置）
 */
public class BunchPlayController implements Handler.Callback {
    /**
     * Passed with containerSize to each view in addPlayerView; setFitMode changes it only for
     * views added after the call.
     */
    private int fitMode = 4;
    /**
     * Width at index 0 and height at index 1; starts as the screen size and is overwritten in
     * place by setFitMode.
     */
    private int[] containerSize;
    /**
     * Index into segments of the segment on screen; set by swap messages and by cross-segment
     * seeks, and reset to 0 by stopAllPlayback.
     */
    private int currentSegmentIndex = 0;
    /**
     * Assigned only by setSegments with a non-empty list; its order is the playback order and the
     * source of segmentStartTimes and getTotalDuration.
     */
    private List<OpusInfo> segments;
    /**
     * Built with this class as its callback on the constructing thread's looper, so every
     * time-point message is handled by handleMessage on that thread.
     */
    private Handler handler;
    private String audioPath;
    /**
     * The audio master; null until the first setDataSourceAndPrepare and again after stopAudio.
     */
    private MediaPlayer mediaPlayer;
    //是否使用硬解码
    private boolean useHardware;
    //加载下一段视频数据的时间偏移
    private long loadDataOffsetMs = 3000;
    //创建下一段视频播放器的时间点
    private long preCreateOffsetMs = 4000;
    //通知创建下一个片段播放器的延时
    private long createNextDelayMs = 5000;
    //未使用的下标
    private int unusedIndex = 0;
    /**
     * Cumulative start offset of each segment in the audio timeline; durations 10000, 10000, 10000
     * give 0, 10000, 20000.
     */
    private List<Long> segmentStartTimes;
    /**
     * Set in the audio onPrepared callback and cleared on audio error and in stopAudio; starting
     * audio or video and reading the position all require it.
     */
    private boolean audioPrepared;
    /**
     * Set by stopAudio after release, so the next setAudioSource builds a fresh MediaPlayer
     * instead of touching the released one.
     */
    private boolean audioReleased;
    /**
     * Set from outside through setVisibleToUser; audio start, muted video start and the
     * seek-complete restarts all check it.
     */
    private boolean visibleToUser;
    /**
     * Set through setPaused and checked together with visibleToUser; pausing here does not by
     * itself stop playback.
     */
    private boolean paused;
    /**
     * Receives playback callbacks; every call is null-checked, so the controller also runs without
     * one.
     */
    private BunchPlayerController playbackListener;
    private Context context;
    /**
     * Holds the one progress ticker; startProgressTicker unsubscribes the old one before starting
     * another.
     */
    private Subscription progressSubscription;
    //当前是否正在快进音频
    private boolean seeking = false;
    //是否已经创建下个片段的播放器
    private boolean nextPlayerCreated = false;
    //回收再利用的播放器视图
    private Queue<BunchPlayerViewWrapper> recycledPlayers;
    /**
     * Must be set before audio prepares, because the audio prepared callback posts through it and
     * every top/next lookup reads its children.
     */
    private RelativeLayout container;

    /**
     * Reads the hardware-decode flag once, so DataSources built later all use this value; also
     * creates the cache root directory if it is missing.
     */
    public BunchPlayController(Context context) {
        handler = new Handler(this);
        recycledPlayers = new LinkedList<>();
        this.context = context;
        containerSize = ScreenUtils.getScreenSize(context);
        useHardware = HardwareDecodeHelper.isHardwareDecode();
        segmentStartTimes = new ArrayList<>();
        File dir = new File(ServiceConfig.svCacheRootDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * May be called at any time; later callbacks read the field directly.
     */
    public void setPlaybackListener(BunchPlayerController listener) {
        this.playbackListener = listener;
    }

    /***
     * 创建音频播放器并设置监听
     *
     * @param autoPlay
     * @param seekPositon
     */
    private void setAudioSource(final boolean autoPlay, final int seekPositon) {
        // A new MediaPlayer is created only when there is none or the old one was released by
        // stopAudio. Otherwise the existing one is reset and reused, with its listeners set again.
        if (mediaPlayer == null || audioReleased) {
            mediaPlayer = new MediaPlayer();
            audioReleased = false;
        }
            // Listeners are set again on every call, so the autoPlay and seekPositon captured here
            // always come from the latest prepare request.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    Logger.debug("audio onPrepared mIsVisibleToUser = " + visibleToUser);
                    audioPrepared = true;
                    // Runs the start logic on the container's thread via post. Nothing starts
                    // unless autoPlay; when visible and not paused, audio seeks to seekPositon and
                    // starts, then the top video starts muted.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (container == null) {
                                return;
                            }
                            if (autoPlay) {
                                if (visibleToUser && !paused) {
                                    //seek到指定位置，再播放视频
                                    try {
                                        // Any exception from the seek or start is swallowed so the
                                        // muted video start below still runs; the seek-complete
                                        // listener also restarts the audio.
                                        mp.seekTo(seekPositon);
                                        startAudio();
                                    } catch (Exception e) {
                                    }
                                    startTopPlayerMuted();
                                } else {
                                    // When hidden or paused, this pauses the top video and the
                                    // audio and cancels pending time points and the ticker.
                                    pausePlayback();
                                }
                            }
                        }
                    });
                }
            });
            // Marks audio as not prepared, resets it and pauses the top video; returning true
            // tells MediaPlayer the error is handled, so the completion listener is not called.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioPrepared = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                    stopTopPlayer();
                    return true;
                }
            });
            // Loops the track. Rescheduling from 0 with fromLoopPlay true also queues a swap to
            // segment 0 with zero delay, so the video restarts from the first segment.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        //音频播放完成之后，重头再播，视频还是切换到第一个
                        mediaPlayer.seekTo(0);
                    }
                    scheduleTimePoints(0, false, true);
                }
            });
            // Restarts audio after any audio seek, whether from seekTo, the loop or the prepare
            // path, but only while visible and not paused.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (visibleToUser && !paused) {
                        mp.start();
                    }
                }
            });
    }


    /**
     * Returns whether the top video started; returns false at once when hidden or paused, and
     * starts nothing if the audio is not yet prepared.
     */
    public boolean startPlay() {
        boolean runnable = false;
        if (!visibleToUser || paused) {
            return runnable;
        }
        Logger.debug("startPlay mIsAudioPrepared " + audioPrepared + " mIsAudioRelease = " + audioReleased + " mIsVisibleToUser = " + visibleToUser);
        if (audioPrepared) {
            runnable = startTopPlayerMuted();
            startAudio();
        }
        return runnable;

    }

    /***
     * 暂停顶层视频播放器和音频播放器
     */
    public void pausePlayback() {
        // Pauses the top player and the audio only; pending messages and the ticker are stopped
        // inside pauseAudio.
        stopTopPlayer();
        pauseAudio();
    }

    /***
     * 停止所有播放器，包括音频和视频
     */
    public void stopAllPlayback() {
        // Stops every view but leaves them in the container, releases the audio, and resets the
        // index so the next start begins at segment 0.
        stopAllPlayerViews();
        stopAudio();
        currentSegmentIndex = 0;
    }

    /***
     * TopPlayer和AudioPlayer是否已经准备好
     *
     * @return
     */
    public boolean isReady() {
        // True only when the top view's play state is in the active range and the audio has
        // prepared.
        BunchPlayerViewWrapper topPlayer = getTopPlayer();
        return isPlayerActive(topPlayer) && audioPrepared;
    }

    /***
     * Player 是否已经准备好
     *
     * @param playerView
     * @return
     */
    private boolean isPlayerActive(BunchPlayerViewWrapper playerView) {
        // A null view counts as inactive; otherwise the play state must lie between 2 and 4
        // inclusive.
        return playerView != null && (playerView.getPlayState() >= 2 && playerView.getPlayState() <= 4);
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    /**
     * If either argument is empty the call is ignored and the previous segments and audio path
     * stay in place.
     */
    public void setSegments(List<OpusInfo> segments, String audioPath) {
        if (ListUtils.isEmpty(segments) || TextUtils.isEmpty(audioPath)) {
            return;
        }
        this.segments = segments;
        this.audioPath = audioPath;
    }

    /**
     * Audio preparation is asynchronous, so the first segment's video is prepared while the audio
     * is still loading.
     */
    public void startPlayback(boolean autoPlay) {
        setDataSourceAndPrepare(autoPlay, 0);
        startFirstSegment(autoPlay);
    }

    /**
     * Reuses the current top view when one exists, otherwise adds one; segment 0 is prepared with
     * firstPrepare true so the listener gets onPlayerPrepared on its first frame.
     */
    private void startFirstSegment(boolean autoPlay) {
        if (segments == null || segments.size() <= 0 || TextUtils.isEmpty(audioPath)) {
            return;
        }
        updateSegmentStartTimes();
        int index = 0;
        BunchPlayerViewWrapper topPlayer = getTopPlayer();
        if (null == topPlayer) {
            topPlayer = addPlayerView();
        }
        preparePlayer(topPlayer, index, autoPlay, true);
    }

    /***
     * 片段的开始时间点
     */
    private void updateSegmentStartTimes() {
        // Cleared and rebuilt on every start so a new segment list never mixes with old offsets.
        segmentStartTimes.clear();
        long totalTimeMs = 0;
        for (int i = 0; i < segments.size(); i++) {
            OpusInfo opusInfo = segments.get(i);
            segmentStartTimes.add(totalTimeMs);
            totalTimeMs += opusInfo.getSegmentDuration();
        }
    }

    /***
     * 调度时间点
     *
     * @param audioPosition
     * @param fromSeek
     * @param fromLoopPlay
     */
    private void scheduleTimePoints(long audioPosition, boolean fromSeek, boolean fromLoopPlay) {
        // Negative positions are ignored. All four message kinds are removed first, so only the
        // schedule for this position stays pending.
        if (audioPosition < 0) {
            return;
        }
        handler.removeMessages(TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER);
        handler.removeMessages(TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER);
        handler.removeMessages(TIMEPOINT_LOAD_NEXT_SEGMENT_DATA);
        handler.removeMessages(TIMEPOINT_SWIP_NEXT_SEGMENT);
        Logger.debug("sendVideoTimePointMessage audioPosition = " + audioPosition + " mHasCreateNextFragmentPlayer = " + nextPlayerCreated);
        // The create-next message needs at least two segments and is sent only until
        // nextPlayerCreated is set. After a seek, loading and pre-creation for the segment after
        // currentSegmentIndex are queued at once.
        if (null != segments && segments.size() > 1) {
            if (!nextPlayerCreated) {
                VideoEventPoint timePoint = new VideoEventPoint(-1, TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER, createNextDelayMs);
                Message message = Message.obtain();
                message.what = TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER;
                message.obj = timePoint;
                handler.sendMessageDelayed(message, createNextDelayMs);
            }
            if (fromSeek) {
                VideoEventPoint loadDataEventPoint = new VideoEventPoint(currentSegmentIndex, TIMEPOINT_LOAD_NEXT_SEGMENT_DATA, 0);
                Message loadDataMessage = Message.obtain();
                loadDataMessage.what = TIMEPOINT_LOAD_NEXT_SEGMENT_DATA;
                loadDataMessage.obj = loadDataEventPoint;
                handler.sendMessageDelayed(loadDataMessage, 0);

                VideoEventPoint preCreateEventPoint = new VideoEventPoint(currentSegmentIndex, TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER, 0);
                Message preCreateMessage = Message.obtain();
                preCreateMessage.what = TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER;
                preCreateMessage.obj = preCreateEventPoint;
                handler.sendMessageDelayed(preCreateMessage, 0);
            }
        }
        boolean findFirstPoint = true;
        // Each segment whose start is at or after the position gets a swap at its start, a load at
        // start plus loadDataOffsetMs and a pre-create at start plus preCreateOffsetMs. With
        // starts 0, 10000, 20000 and position 2000, segment 1 gets delays 8000, 11000, 12000 and
        // segment 2 gets 18000, 21000, 22000.
        for (int i = 0; i < segmentStartTimes.size(); i++) {
            long timePoint = segmentStartTimes.get(i);
            if (timePoint >= audioPosition) {
                // Segment 0 at position 0 is already on screen, so its swap is queued only when
                // looping back to the start.
                if (fromLoopPlay || i != 0) {
                    long swipDelay = timePoint - audioPosition;
                    VideoEventPoint swipTimePoint = new VideoEventPoint(i, TIMEPOINT_SWIP_NEXT_SEGMENT, swipDelay);
                    Message swipMessage = Message.obtain();
                    swipMessage.what = TIMEPOINT_SWIP_NEXT_SEGMENT;
                    swipMessage.obj = swipTimePoint;
                    handler.sendMessageDelayed(swipMessage, swipDelay);
                }

                long loadDataDelay = timePoint - audioPosition + loadDataOffsetMs;
                VideoEventPoint loadDataEventPoint = new VideoEventPoint(i, TIMEPOINT_LOAD_NEXT_SEGMENT_DATA, loadDataDelay);
                Message loadDataMessage = Message.obtain();
                loadDataMessage.what = TIMEPOINT_LOAD_NEXT_SEGMENT_DATA;
                loadDataMessage.obj = loadDataEventPoint;
                handler.sendMessageDelayed(loadDataMessage, loadDataDelay);

                long preCreateDelay = timePoint - audioPosition + preCreateOffsetMs;
                VideoEventPoint preCreateEventPoint = new VideoEventPoint(i, TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER, preCreateDelay);
                Message preCreateMessage = Message.obtain();
                preCreateMessage.what = TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER;
                preCreateMessage.obj = preCreateEventPoint;
                handler.sendMessageDelayed(preCreateMessage, preCreateDelay);

                // Only the first matching segment, and only when not from a seek, also schedules
                // work for the segment already playing. In the example above, segment 0 gets a
                // load after 1000 ms and a pre-create after 2000 ms, and both prepare segment 1.
                if (findFirstPoint && !fromSeek) {
                    findFirstPoint = false;

                    //预加载数据或创建上一个片段播放器
                    if (i > 0) {
                        long prePoint = segmentStartTimes.get(i - 1);
                        long preLoadSegmentData = prePoint - audioPosition + loadDataOffsetMs;
                        if (preLoadSegmentData > 0) {
                            VideoEventPoint eventPoint = new VideoEventPoint(i - 1, TIMEPOINT_LOAD_NEXT_SEGMENT_DATA, preLoadSegmentData);
                            Message message = Message.obtain();
                            message.what = TIMEPOINT_LOAD_NEXT_SEGMENT_DATA;
                            message.obj = eventPoint;
                            handler.sendMessageDelayed(message, preLoadSegmentData);
                        }

                        //创建上个片段的播放器
                        long preCreateSegmentPlay = prePoint - audioPosition + preCreateOffsetMs;
                        if (preCreateSegmentPlay > 0) {
                            VideoEventPoint eventPoint = new VideoEventPoint(i - 1, TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER, preCreateSegmentPlay);
                            Message message = Message.obtain();
                            message.what = TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER;
                            message.obj = eventPoint;
                            handler.sendMessageDelayed(message, preCreateSegmentPlay);
                        }

                    }

                }
            }
        }
    }

    /**
     * Removes pending time points without rescheduling; used when audio pauses, stops or the
     * controller is released.
     */
    private void cancelTimePoints() {
        handler.removeMessages(TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER);
        handler.removeMessages(TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER);
        handler.removeMessages(TIMEPOINT_LOAD_NEXT_SEGMENT_DATA);
        handler.removeMessages(TIMEPOINT_SWIP_NEXT_SEGMENT);
    }

    /**
     * Message codes for the four time-point kinds; they must stay distinct because handleMessage
     * and removeMessages tell the kinds apart by them.
     */
    private final static int TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER = 20000;
    private final static int TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER = 20001;
    private final static int TIMEPOINT_LOAD_NEXT_SEGMENT_DATA = 20002;
    private final static int TIMEPOINT_SWIP_NEXT_SEGMENT = 20003;

    @Override
    public boolean handleMessage(Message msg) {
        // The flag is set only when a listener exists, and nothing here clears it, so later
        // schedules stop sending this message.
        if (msg.what == TIMEPOINT_CREATE_NEXT_SEGMENT_PLAYER) {
            Logger.debug("create next fragment player");
            if (null != playbackListener) {
                nextPlayerCreated = true;
                playbackListener.start();
            }
            return true;
        }
        if (msg.what == TIMEPOINT_LOAD_NEXT_SEGMENT_DATA) {
            VideoEventPoint timePoint = (VideoEventPoint) msg.obj;
            // Each load message prepares data for the following segment and wraps at the end;
            // index 2 of 3 segments gives 0.
            int nextIndex = (timePoint.segmentIndex + 1) % segments.size();
            if (null != playbackListener) {
                playbackListener.setPlayMode(nextIndex);
            }
            Logger.debug("load next segment data segIndex = " + nextIndex);
            return true;
        }
        if (msg.what == TIMEPOINT_PRECREATE_NEXT_SEGMENT_PLAYER) {
            VideoEventPoint timePoint = (VideoEventPoint) msg.obj;
            // Skipped while a seek is in progress, because the seek is loading its target into the
            // same view below the top that pre-creation would reuse.
            if (!seeking) {
                int nextIndex = (timePoint.segmentIndex + 1) % segments.size();
                preCreateNextSegment(nextIndex, false);
            } else {
                Logger.debug("---break create next segment player curIndex = " + timePoint.segmentIndex);
            }
            return true;
        }
        // The listener is told the old and new index and currentSegmentIndex moves even during a
        // seek; only the view swap is skipped then.
        if (msg.what == TIMEPOINT_SWIP_NEXT_SEGMENT) {
            VideoEventPoint timePoint = (VideoEventPoint) msg.obj;

            Logger.debug("swip segment curIndex = " + currentSegmentIndex + " nextIndex" + timePoint.segmentIndex);

            if (playbackListener != null) {
                playbackListener.onFragmentChanged(currentSegmentIndex, timePoint.segmentIndex);
            }

            currentSegmentIndex = timePoint.segmentIndex;

            if (!seeking) {
                swipToNextSegment();
            } else {
                Logger.debug("---break swip segment curIndex = " + timePoint.segmentIndex);
            }

            return true;
        }
        return false;
    }

    /**
     * Does nothing without an audio path. reset() comes first because a reused player can be in
     * any state. A failed setDataSource or prepareAsync is only printed, so audioPrepared stays
     * false.
     */
    private void setDataSourceAndPrepare(boolean autoPlay, int seekPositon) {
        Logger.debug("audio setDataSource mCurSegmentIndex = " + currentSegmentIndex + " autoPlay " + autoPlay + "  seekPositon = " + seekPositon + "  mAudioPath = " + audioPath);
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        setAudioSource(autoPlay, seekPositon);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recycled views are reused in the order releaseTopPlayer queued them; a new view is built
     * only when the queue is empty.
     */
    private BunchPlayerViewWrapper obtainPlayerView() {
        return recycledPlayers.size() > 0 ? recycledPlayers.poll() : new BunchPlayerViewWrapper(context, null);
    }

    /**
     * 删除最上层 surfaceView
     */
    private void releaseTopPlayer() {
        // The last remaining view is never removed. Listeners are cleared and playback stopped at
        // once so the old top raises no more callbacks; removal and recycling are posted so they
        // run after the current call, and the count is checked again then.
        if (container.getChildCount() > 1) {
            final BunchPlayerViewWrapper playerView = getTopPlayer();
            if (null != playerView) {
                playerView.setPlayerListener(null);
                playerView.setSurfaceUpdateListener(null);
                playerView.stopPlay();
                Logger.debug("releaseTopPlayer stopPlay mIsVisibleToUser = " + visibleToUser);
                //通过handler延后移除视图
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("remove top player childCount = " + container.getChildCount() + " mIsVisibleToUser = " + visibleToUser);
                        if (container.getChildCount() > 1) {
                            container.removeView(playerView);
                            recycledPlayers.add(playerView);
                        }
                    }
                });
            }
        }

    }


    /**
     * 设置DataSource
     *
     * @param playerView
     * @param opusInfo
     */
    private void setPlayerDataSource(BunchPlayerViewWrapper playerView, OpusInfo opusInfo) {
        // Each segment gets a new DataSource with the shared hardware flag, and prepare is called
        // at once, so the player listener must already be set.
        DataSource dataSource = new DataSource();
        dataSource.setPath(opusInfo.getPlayUrl());
        dataSource.setVideoId(opusInfo.id);
        dataSource.setUseHardware(useHardware);
        dataSource.setUseOpenglRender(false);
        playerView.setDataSource(context.getApplicationContext(), dataSource);
        playerView.prepare();
    }

    /***
     * * 播放器准备阶段
     *
     * @param playerView
     * @param segmentIndex
     * @param audoPlay
     * @param firstPrepare
     */
    public void preparePlayer(final BunchPlayerViewWrapper playerView, final int segmentIndex, final boolean audoPlay, final boolean firstPrepare) {
        // Only the upper bound of segmentIndex is checked, and a null segment entry is skipped
        // without preparing.
        if (playerView == null) {
            return;
        }
        if (segmentIndex > segments.size() - 1) {
            return;
        }

        final OpusInfo opusInfo = segments.get(segmentIndex);

        if (null == opusInfo) {
            return;
        }
        // Replaces any earlier listener on this view, so callbacks from a reused view are reported
        // under the new segmentIndex.
        playerView.setPlayerListener(new BunchPlayerListener() {
            @Override
            public void onFirstFrameRender(IVideoPlayer pc) {
                // Only the first segment prepared by startFirstSegment reports onPlayerPrepared on
                // its first rendered frame.
                if (firstPrepare) {
                    if (null != playbackListener) {
                        playbackListener.onPlayerPrepared(pc, segmentIndex);
                    }
                }
            }

            @Override
            public void onFirstFrameDemux(IVideoPlayer pc) {
                // Every first demuxed frame is reported through the listener's onPlayerStopped
                // with this segment's index.
                if (null != playbackListener) {
                    playbackListener.onPlayerStopped(pc, segmentIndex);
                }
            }

            @Override
            public void onSeekComplete(IVideoPlayer pc) {
                super.onSeekComplete(pc);
                // Only views prepared with autoPlay act here: the listener's onPlayerError
                // receives the segment index before the view replaces the top.
                if (audoPlay) {
                    if (null != playbackListener) {
                        playbackListener.onPlayerError(pc, segmentIndex);
                    }
                    //当前播放器不在顶层时，移除顶层播放器
                    BunchPlayerViewWrapper topPlayer = getTopPlayer();
                    // A player prepared for playback under the current top replaces it once its
                    // seek completes, started muted as in swipToNextSegment unless hidden or paused.
                    if (topPlayer != playerView) {
                        Logger.debug("internalPreparePlayer remove  top player segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser);
                        if (visibleToUser && !paused) {
                            playerView.setVolume(0F);
                            playerView.startPlay();
                        }
                        releaseTopPlayer();
                    }
                }
            }

            @Override
            public void onPrepared(IVideoPlayer pc) {
                Logger.debug("video onPrepared success url = " + opusInfo.getPlayUrl() + " segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser);
                if (null != pc) {
                    // Each prepared video seeks to its bunchPlayOffset; that seek ends in
                    // onSeekComplete above, which for autoPlay views performs the swap.
                    pc.seekTo(opusInfo.bunchPlayOffset, 1);
                }
                if (audoPlay) {
                    // Only autoPlay views mark their segment as played here; pre-created views are
                    // marked later by markSegmentPlayed when swapped in.
                    opusInfo.bunchSegmentHasPlayed = true;
                }
                if (null != playbackListener) {
                    playbackListener.onPlayerStateChanged(pc, audoPlay, segmentIndex);
                }
            }

            @Override
            public void onBufferingStart(IVideoPlayer pc, int mediaType, int bufType) {
                // Buffering from a pre-created view that is still hidden under the top is not
                // reported.
                if (isTopPlayer(playerView) || audoPlay) {
                    //只考虑顶层或自动播放的播放器的loading状态
                    if (null != playbackListener) {
                        playbackListener.onPlayerProgress(pc, mediaType, bufType);
                    }
                }
            }

            @Override
            public void onBufferingEnd(IVideoPlayer pc, int mediaType) {
                if (isTopPlayer(playerView) || audoPlay) {
                    //只考虑顶层或自动播放的播放器的loading状态
                    if (null != playbackListener) {
                        playbackListener.onPlayerFirstFrame(pc, mediaType);
                    }
                }
            }

            @Override
            public boolean onError(IVideoPlayer pc, int what, int extra) {
                // Errors go to the listener's onPlayerSeekComplete with the error code; returning
                // false leaves the error unhandled for the player.
                if (null != playbackListener) {
                    playbackListener.onPlayerSeekComplete(pc, what);
                }
                Logger.debug("video onPrepared fail errorCode = " + what + " segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser + "   playerHashCode = " + playerView.hashCode());
                return false;
            }

            @Override
            public void onCompletion(IVideoPlayer pc) {
                // Completion is reported through bindPlayer only while the last segment is
                // current.
                if (currentSegmentIndex == segments.size() - 1 && null != playbackListener) {
                    playbackListener.bindPlayer(pc);
                }
            }

            @Override
            public void onInfo(IVideoPlayer pc, int what, int extra) {
                if (null != playbackListener) {
                    playbackListener.onPlayerBuffering(pc, what);
                }
            }
        });
        // Surface events go to the listener: update to onViewChanged, destroy to attachView,
        // available to detachView.
        playerView.setSurfaceUpdateListener(new IPlayerView.ISurfaceUpdateListener() {

            @Override
            public void onSurfaceUpdate() {
                if (null != playbackListener) {
                    playbackListener.onViewChanged(playerView);
                }
            }

            @Override
            public void onSurfaceDestory() {
                if (null != playbackListener) {
                    playbackListener.attachView(playerView);
                }
            }

            @Override
            public void onSurfaceAvailable() {
                if (null != playbackListener) {
                    playbackListener.detachView(playerView);
                }
            }
        });

        // The listener learns the segment and index before the data source is set, so it already
        // knows them when player callbacks arrive.
        if (null != playbackListener) {
            playbackListener.updateSegment(segmentIndex, opusInfo);
        }

        Logger.debug("video setDataSource url = " + opusInfo.getPlayUrl() + " segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser);
        setPlayerDataSource(playerView, opusInfo);
    }

    /**
     * A null view is never the top, even when the container is empty.
     */
    private boolean isTopPlayer(BunchPlayerViewWrapper player) {
        return null != player && getTopPlayer() == player;
    }

    /**
     * 进度计时
     */
    private void startProgressTicker() {
        // Ticks every 400 ms on the io scheduler, are observed on the main thread, and ticks are
        // dropped if the main thread falls behind. The ticker ends itself once the audio stops
        // playing, and startAudio restarts it.
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
        progressSubscription = Observable.interval(0, 400, TimeUnit.MILLISECONDS, Schedulers.io()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                long playPositionMs = -1;
                // A null mediaPlayer throws inside this try; the position then stays -1 and
                // nothing is reported for that tick.
                try {
                    if (mediaPlayer.isPlaying()) {
                        playPositionMs = getCurrentPosition();
                    } else {
                        if (progressSubscription != null) {
                            progressSubscription.unsubscribe();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (playPositionMs >= 0) {
                    // At or past the total length it loops: with a total of 30000 and a reading of
                    // 30100, audio seeks to 0, time points restart from 0, and the listener gets
                    // 30000.
                    if (playPositionMs >= getTotalDuration()) {
                        mediaPlayer.seekTo(0);
                        BunchPlayController.this.scheduleTimePoints(0, false, true);
                        if (null != playbackListener) {
                            playbackListener.seekToTime(getTotalDuration(), currentSegmentIndex);
                        }
                    } else {
                        if (null != playbackListener) {
                            playbackListener.seekToTime(playPositionMs, currentSegmentIndex);
                        }
                    }

                }
            }
        });
    }

    private void stopProgressTicker() {
        // Only unsubscribes; the field keeps the finished subscription.
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
    }

    /**
     * 添加一个surfaceView，并设置它的宽和高
     *
     * @return
     */
    private BunchPlayerViewWrapper addPlayerView() {
        // The view is inserted at child index 0, below every existing view, so it becomes the next
        // player and does not cover the top; in an empty container it becomes the top.
        BunchPlayerViewWrapper playerView = obtainPlayerView();
        playerView.setContainerDimen(fitMode, containerSize[0], containerSize[1]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewParent parent = playerView.getParent();
        // A recycled view may still have a parent, and addView throws for a child that already has
        // one, so it is detached first.
        if (null != parent) {
            ((ViewGroup) parent).removeView(playerView);
        }
        container.addView(playerView, 0, layoutParams);
        return playerView;
    }

    /**
     * 获取所有片段加起来的时间总和
     *
     * @return
     */
    private long getTotalDuration() {
        // Recomputed on each call from the segment durations; for durations 10000, 10000, 10000 it
        // returns 30000, the position at which the ticker loops.
        long totalTimeMs = 0;
        for (int i = 0; i < segments.size(); i++) {
            OpusInfo opusInfo = segments.get(i);
            totalTimeMs += opusInfo.getSegmentDuration();
        }
        return totalTimeMs;
    }

    /***
     * 预创建下一个Segment Player
     *
     * @param loadIndex
     * @param autoPlay
     */
    private void preCreateNextSegment(int loadIndex, boolean autoPlay) {
        // Reuses the view under the top; with only one child there is none, so a new view is added
        // at the bottom.
        BunchPlayerViewWrapper playerView = getNextPlayer();
        if (null == playerView) {
            playerView = addPlayerView();
        }
        Logger.debug("preCreateNextSegment loadIndex = " + loadIndex + " autoPlay = " + autoPlay + "  playerHashCode = " + playerView.hashCode() + " childCount = " + container.getChildCount());
        preparePlayer(playerView, loadIndex, autoPlay, false);
    }


    /**
     * 获取 top Player
     *
     * @return
     */
    private BunchPlayerViewWrapper getTopPlayer() {
        // Every child is cast to the wrapper type, so the container must hold only player views.
        if (null != container) {
            int itemIndex = container.getChildCount() - 1;
            if (itemIndex >= 0) {
                return (BunchPlayerViewWrapper) container.getChildAt(itemIndex);
            }
        }
        return null;
    }

    /**
     * 获取 next Player
     *
     * @return
     */
    private BunchPlayerViewWrapper getNextPlayer() {
        // Needs at least two children; with one the single view is the top and there is no next
        // player.
        if (null != container) {
            int itemIndex = container.getChildCount() - 2;
            if (itemIndex >= 0) {
                return (BunchPlayerViewWrapper) container.getChildAt(itemIndex);
            }
        }
        return null;
    }

    /**
     * 片段切换
     */
    private void swipToNextSegment() {
        // A single segment is replayed by seeking its view back to bunchPlayOffset. Otherwise an
        // already active next view is started muted, the old top is released and the segment is
        // marked played.
        BunchPlayerViewWrapper nextPlayer = getNextPlayer();
        if (segments.size() == 1) {
            BunchPlayerViewWrapper playerView = getTopPlayer();
            if (null != playerView) {
                OpusInfo opusInfo = segments.get(currentSegmentIndex);
                playerView.seekTo(opusInfo.bunchPlayOffset, 1);
            }
        } else {
            if (isPlayerActive(nextPlayer)) {
                nextPlayer.setVolume(0F);
                nextPlayer.startPlay();
                releaseTopPlayer();
                markSegmentPlayed();
            } else {
                // Otherwise the next player is prepared now with autoPlay true. Its seek-complete
                // callback starts it and removes the old top once it is ready.
                preparePlayer(null == nextPlayer ? addPlayerView() : nextPlayer, currentSegmentIndex, true, false);
            }
        }
    }

    /**
     * 标记当前片段已播放
     */
    private void markSegmentPlayed() {
        // The bounds check keeps an out-of-range index from throwing when the segment list has
        // changed.
        if (currentSegmentIndex > -1 && currentSegmentIndex < segments.size()) {
            OpusInfo opusInfo = segments.get(currentSegmentIndex);
            opusInfo.bunchSegmentHasPlayed = true;
        }
    }

    /**
     * 当前时间，因为音频为主控，这里获取就是音频时间
     */
    public long getCurrentPosition() {
        // Returns 0 when audio is missing, unprepared or released, and clamps negative readings to
        // 0, so callers always get a non-negative value.
        long currentPosition = 0;
        try {
            if (null == mediaPlayer || !audioPrepared || audioReleased) {
                return currentPosition;
            }
            currentPosition = mediaPlayer.getCurrentPosition();
            if (currentPosition < 0) {
                currentPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;
    }


    /***
     * 设置填充方式
     *
     * @param fitMode
     * @param width
     * @param height
     */
    public void setFitMode(int fitMode, int width, int height) {
        // The array is changed in place; views already in the container keep the size they were
        // given.
        this.fitMode = fitMode;
        containerSize[0] = width;
        containerSize[1] = height;
    }

    /**
     * 音频开始播放
     */
    public void startAudio() {
        Logger.debug("startAudio mIsAudioPrepared " + audioPrepared + " mIsAudioRelease = " + audioReleased + " mIsVisibleToUser = " + visibleToUser);
        // Any missing player, unprepared or released audio, hidden view or pause makes this a
        // no-op. After starting it restarts the ticker and rebuilds the time points from the
        // current audio position, then calls the listener's pause.
        if (null == mediaPlayer || !audioPrepared || audioReleased || !visibleToUser || paused) {
            return;
        }
        Logger.debug("startAudio mIsAudioPrepared  start");
        mediaPlayer.start();
        startProgressTicker();
        scheduleTimePoints(getCurrentPosition(), false, false);
        if (null != playbackListener) {
            playbackListener.pause();
        }
    }

    /**
     * 音频暂停播放
     */
    public void pauseAudio() {
        try {
            Logger.debug("pauseAudio mIsAudioPrepared " + audioPrepared + " mIsAudioRelease = " + audioReleased + " mIsVisibleToUser = " + visibleToUser);
            // Time points, the ticker and the listener's release call run even when the audio was
            // not playing, so this always stops scheduled segment work.
            if (null != mediaPlayer && isAudioPlaying() && audioPrepared && !audioReleased) {
                Logger.debug("startAudio mIsAudioPrepared  pause");
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        cancelTimePoints();
        stopProgressTicker();
        if (null != playbackListener) {
            playbackListener.release();
        }

    }

    /**
     * Listeners are removed before release so no callback reaches a released player. stop() is
     * called only after prepare, because stopping an unprepared MediaPlayer is an illegal state;
     * the field is nulled so the next prepare creates a new player.
     */
    private void stopAudio() {
        if (null != mediaPlayer) {
            Logger.debug("stopAudio mIsAudioPrepared " + audioPrepared + " mIsAudioRelease = " + audioReleased + " mIsVisibleToUser = " + visibleToUser);
            audioReleased = true;
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            try {
                if (audioPrepared) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioPrepared = false;
            mediaPlayer = null;
        }
        cancelTimePoints();
        stopProgressTicker();
    }

    public int getTopPlayState() {
        // Returns 0 when the container is empty or unset.
        return getTopPlayer() == null ? 0 : getTopPlayer().getPlayState();
    }

    /**
     * 音频是否播放中
     *
     * @return
     */
    public boolean isAudioPlaying() {
        boolean result = false;
        Logger.debug("isAudioPlaying mIsAudioPrepared " + audioPrepared + " mIsAudioRelease = " + audioReleased + " mIsVisibleToUser = " + visibleToUser);
        // Returns false, and skips the platform call, when audio is missing, unprepared or
        // released; exceptions from isPlaying also yield false.
        if (null != mediaPlayer && audioPrepared && !audioReleased) {
            try {
                result = mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 视频静音播放
     *
     * @return
     */
    public boolean startTopPlayerMuted() {
        // The video is muted because sound comes only from the audio player; it starts only when
        // audio is prepared and the top view is active.
        BunchPlayerViewWrapper playerView = getTopPlayer();
        boolean result = false;
        if (audioPrepared && playerView != null && isPlayerActive(playerView)) {
            playerView.setVolume(0);
            playerView.startPlay();
            result = true;
        }
        return result;
    }

    /**
     * 暂停顶层视频播放
     */
    private void stopTopPlayer() {
        // Pauses rather than stops, so the view keeps its prepared state and can resume; views
        // outside the active range are left alone.
        BunchPlayerViewWrapper playerView = getTopPlayer();
        if (playerView != null && isPlayerActive(playerView)) {
            try {
                playerView.pausePlay();
            } catch (Exception e) {
            }

        }
    }

    /**
     * 停止所有片段的播放
     */
    private void stopAllPlayerViews() {
        // The views stay in the container and keep their listeners; only playback stops.
        int childCount;
        BunchPlayerViewWrapper playerView;
        if (null != container) {
            childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                playerView = (BunchPlayerViewWrapper) container.getChildAt(i);
                if (null != playerView) {
                    try {
                        playerView.stopPlay();
                    } catch (Exception e) {
                    }
                    Logger.debug("-----stopPlay i = " + i);
                }

            }
        }
    }


    /***
     * 设置 是否对用户可见
     *
     * @param isVisibleToUser
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        // Checked on every start path; changing it does not start or pause anything by itself.
        visibleToUser = isVisibleToUser;
    }

    public void setPaused(boolean pause) {
        paused = pause;
    }

    /***
     * 释放 播放控制器
     */
    public void release() {
        // Clears callbacks on every view so none fire after release, then releases the audio and
        // cancels pending time points; the views stay in the container.
        if (null != container) {
            BunchPlayerViewWrapper playerView;
            for (int i = 0; i < container.getChildCount(); i++) {
                playerView = (BunchPlayerViewWrapper) container.getChildAt(i);
                if (null != playerView) {
                    playerView.setPlayerListener(null);
                    playerView.setSurfaceUpdateListener(null);
                }

            }
        }
        stopAudio();
        cancelTimePoints();
    }

    /***
     * seek 至 指定位置（已准备好片段的情况下可用）
     *
     * @param segmentIndex
     * @param totalSeekPosition
     * @param segmentSeekPosition
     */
    public void seekTo(final int segmentIndex, final int totalSeekPosition, final int segmentSeekPosition) {
        // Returns if there are no segments, or if both the audio is unprepared and the top view is
        // inactive. seeking blocks pre-creation and view swaps until a seek-complete callback
        // clears it.
        if (null == segments) {
            return;
        }
        BunchPlayerViewWrapper topPlayer = getTopPlayer();
        if (!audioPrepared && !isPlayerActive(topPlayer)) {
            return;
        }
        Logger.debug("seekTo mCurSegmentIndex = " + currentSegmentIndex + "  seekSegmentIndex = " + segmentIndex + " totalSeekPosition = " + totalSeekPosition + " segmentSeekPosition = " + segmentSeekPosition);
        seeking = true;
        stopTopPlayer();
        if (mediaPlayer != null && audioPrepared && !audioReleased) {
            try {
                // The audio seeks to the whole-timeline position; its seek-complete listener
                // restarts it if visible and not paused.
                mediaPlayer.seekTo(totalSeekPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final OpusInfo opusInfo;
        //只是局部片段的快进
        if (currentSegmentIndex == segmentIndex) {
            // For a seek inside the current segment, the top view gets a new listener and seeks to
            // bunchPlayOffset plus the segment position; an offset of 1500 and a position of 2000
            // give 3500.
            opusInfo = segments.get(segmentIndex);
            topPlayer = getTopPlayer();
            if (null != topPlayer) {
                topPlayer.setPlayerListener(new BunchPlayerListener() {

                    @Override
                    public void onSeekComplete(IVideoPlayer pc) {
                        super.onSeekComplete(pc);
                        // Clears seeking before restarting, so the startAudio call below
                        // reschedules time points without the seek guards blocking them.
                        seeking = false;
                        if (pc != null) {
                            pc.setVolume(0);
                            pc.start();
                        }
                        startAudio();
                    }

                    @Override
                    public void onBufferingStart(IVideoPlayer pc, int mediaType, int bufType) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerProgress(pc, mediaType, bufType);
                        }
                    }

                    @Override
                    public void onBufferingEnd(IVideoPlayer pc, int mediaType) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerFirstFrame(pc, mediaType);
                        }
                    }

                    @Override
                    public void onCompletion(IVideoPlayer pc) {
                        if (currentSegmentIndex == segments.size() - 1 && null != playbackListener) {
                            playbackListener.bindPlayer(pc);
                        }
                    }

                    @Override
                    public void onInfo(IVideoPlayer pc, int what, int extra) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerBuffering(pc, what);
                        }
                    }
                });
                topPlayer.seekTo(opusInfo.bunchPlayOffset + segmentSeekPosition, 1);
            }
        } else {
            // For a seek into another segment, the target is loaded into the view below the top,
            // or a new bottom view. It prepares, seeks to bunchPlayOffset plus the segment
            // position, then starts muted.
            currentSegmentIndex = segmentIndex;
            final BunchPlayerViewWrapper nextPlayer = getNextPlayer();
            final BunchPlayerViewWrapper finalNextPlayer = null == nextPlayer ? addPlayerView() : nextPlayer;
            opusInfo = segments.get(segmentIndex);
            if (null != opusInfo) {
                Logger.debug("video setDataSource url = " + opusInfo.getPlayUrl() + " loadIndex = " + segmentIndex
                        + " mIsVisibleToUser = " + visibleToUser);
                setPlayerDataSource(finalNextPlayer, opusInfo);
                finalNextPlayer.setPlayerListener(new BunchPlayerListener() {
                    @Override
                    public void onSeekComplete(IVideoPlayer pc) {
                        super.onSeekComplete(pc);
                        Logger.debug("video onSeekComplete segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser);
                        if (pc != null) {
                            pc.setVolume(0);
                            pc.start();
                        }
                        // Once the target view is at position it becomes the visible player:
                        // seeking is cleared, the old top is released and time points are rebuilt
                        // with fromSeek true from the audio position.
                        opusInfo.bunchSegmentHasPlayed = true;
                        seeking = false;
                        releaseTopPlayer();
                        scheduleTimePoints(getCurrentPosition(), true, false);
                        startProgressTicker();
                        if (null != playbackListener) {
                            playbackListener.pause();
                        }
                    }

                    @Override
                    public void onPrepared(IVideoPlayer pc) {
                        // Adds the segment's bunchPlayOffset to the requested position inside the
                        // segment; this seek then leads to onSeekComplete above.
                        int seekPosition = segmentSeekPosition + opusInfo.bunchPlayOffset;
                        if (null != pc) {
                            pc.seekTo(seekPosition, 1);
                        }
                        Logger.debug("video onPrepared success seekPosition " + seekPosition + "  bunchPlayOffset = " + opusInfo.bunchPlayOffset + " segmentIndex = " + segmentIndex + " mIsVisibleToUser = " + visibleToUser);

                    }

                    @Override
                    public void onBufferingStart(IVideoPlayer pc, int mediaType, int bufType) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerProgress(pc, mediaType, bufType);
                        }
                    }

                    @Override
                    public void onBufferingEnd(IVideoPlayer pc, int mediaType) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerFirstFrame(pc, mediaType);
                        }
                    }

                    @Override
                    public boolean onError(IVideoPlayer pc, int what, int extra) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerSeekComplete(pc, what);
                        }
                        // Clearing seeking on error lets later pre-create and swap messages act
                        // again.
                        seeking = false;
                        return false;
                    }

                    @Override
                    public void onCompletion(IVideoPlayer pc) {
                        if (currentSegmentIndex == segments.size() - 1 && null != playbackListener) {
                            playbackListener.bindPlayer(pc);
                        }
                    }

                    @Override
                    public void onInfo(IVideoPlayer pc, int what, int extra) {
                        if (null != playbackListener) {
                            playbackListener.onPlayerBuffering(pc, what);
                        }
                    }
                });
                // Only surface destruction is forwarded, to attachView; the other two events are
                // ignored for this view.
                finalNextPlayer.setSurfaceUpdateListener(new IPlayerView.ISurfaceUpdateListener() {

                    @Override
                    public void onSurfaceUpdate() {
                    }

                    @Override
                    public void onSurfaceDestory() {
                        if (null != playbackListener) {
                            playbackListener.attachView(finalNextPlayer);
                        }
                    }

                    @Override
                    public void onSurfaceAvailable() {
                    }
                });
            }
        }
    }

    public int getCurrentSegmentIndex() {
        return currentSegmentIndex;
    }

    /**
     * Payload of each time-point message; handleMessage reads only segmentIndex, and timePointMs
     * keeps the delay the message was sent with.
     */
    private static class VideoEventPoint implements Parcelable {
        public int type;
        public long timePointMs;
        public int segmentIndex;
        public boolean flag;

        /**
         * flag stays false and extraValue 0 for events built here.
         */
        public VideoEventPoint(int segIndex, int type, long timePointMs) {
            this.segmentIndex = segIndex;
            this.type = type;
            this.timePointMs = timePointMs;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes type, timePointMs, segmentIndex, flag as one byte, then extraValue; the Parcel
         * constructor must read them in this same order.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeLong(timePointMs);
            dest.writeInt(segmentIndex);
            dest.writeByte((byte) (flag ? 1 : 0));
            dest.writeLong(extraValue);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them; a non-zero byte means flag is
         * true.
         */
        protected VideoEventPoint(Parcel in) {
            type = in.readInt();
            timePointMs = in.readLong();
            segmentIndex = in.readInt();
            flag = in.readByte() != 0;
            extraValue = in.readLong();
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild events from a Parcel.
         */
        public static final Parcelable.Creator<VideoEventPoint> CREATOR = new Parcelable.Creator() {
            public VideoEventPoint createFromParcel(Parcel in) {
                return new VideoEventPoint(in);
            }

            public VideoEventPoint[] newArray(int size) {
                return new VideoEventPoint[size];
            }
        };
        /**
         * Set only by the Parcel constructor and written last in writeToParcel.
         */
        public long extraValue;
    }

}
