/*
 * Plays the video of one pager page and reports how that playback went. onViewCreated finds the
 * player view, cover image and loading line, and creates the stats builders and APM reporter. Most
 * other methods depend on these objects. setOpusInfo, setVisibleToUser, onResume, error retries
 * and events all funnel into openPlayerLink. openPlayerLink stops the player, attaches listeners
 * and hands the URL to setPlayerSource, which prepares asynchronously. The player listener then
 * starts playback on onPrepared and hides the cover on the first frame. Cover and loading changes
 * are posted as messages to mainHandler. Buffering counters, timers and play duration accumulate
 * per session, and reportPlaySession sends them and resets them when the page pauses or leaves
 * view.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.common.helper.HardwareDecodeHelper;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.event.HashCodeEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayUrlEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerDeleteEvent;
import com.zaltatro.shortvideoapp.module.player.preload.PlayerStatsManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.ViewReportRequest;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.report.ApmParamsBuilder;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.io.File;
import java.util.Arrays;

/**
 * Acts as the presenter for a single video page. It also acts as a MessageView: once setPresenter
 * supplies a presenter, notifyShareType can forward the share type to it.
 */
public class SVVideoDelegate extends ProgressPresenter implements View.OnClickListener, MessageContract.MessageView<MessageContract.MessagePresenter> {

    private SVPlayerView playerView;

    /**
     * URL most recently opened on the player. It stays empty until openPlayerLink runs.
     * setOpusInfo compares against it to detect a new link, and startPlay refuses to start while
     * it is empty.
     */
    private String playUrl = "";
    /**
     * True from onViewCreated until onDestroy. Lifecycle and visibility callbacks do nothing while
     * it is false.
     */
    private boolean isAttached = false;

    private SVResizeImageView coverImageView;

    /**
     * Set by HashCodeEvent after it stops the player. The next onResume then reopens the link
     * instead of calling startPlay on a stopped player.
     */
    private boolean resume = false;
    /**
     * Counts reopen attempts for retryable errors. It is reset only when setOpusInfo sees a
     * different URL, so the limit applies per link.
     */
    private int retryCount = 0;
    /**
     * Set on UI_HIDE_LOADING and checked at each animator repeat. A hide request therefore takes
     * effect at the end of the current 600 ms sweep rather than instantly.
     */
    private boolean loadingHidden = true;
    /**
     * Becomes true only after the server accepts a view report. reportPlayDuration checks it
     * before sending another report.
     */
    private boolean playDurationReported = false;
    /**
     * True while a view report request is in flight, so overlapping calls are dropped. Each of the
     * three callbacks clears it.
     */
    private boolean bReporting = false;

    /**
     * Created lazily on the first loading display and reused afterwards.
     */
    private ValueAnimator bufferAnimator;
    private View loadingLineView;
    private float screenWidth;
    private boolean coverHidden = false;

    /**
     * Filled from the player in onPrepared. checkProgressTick uses it to decide when to stop
     * ticking.
     */
    private long videoDuration;
    private long currentPositionMs;

    /**
     * Buffering counters. The plain counts rise on each timed buffering start, and the success
     * counts rise when a matching end stops the timer. reportPlaySession compares each pair.
     */
    private int videoBufferCount = 0;
    private int audioBufferCount = 0;
    private int videoBufferSuccessCount = 0;
    private int audioBufferSuccessCount = 0;
    /**
     * False only after PlayUrlEvent pre-creates the player, so onPlayerPrepared prepares without
     * starting. It is set back to true whenever visibility changes.
     */
    private boolean allowAutoStart = true;
    /**
     * The value -1 means no download progress has arrived yet. reportPlaySession adds file_rate
     * only when the value is 0 or more.
     */
    private float avgDownloadSpeed = -1f;
    private int lastBufferingMediaType;
    /**
     * Timers and parameters for the first-frame report: loadtime, datetime, URL, video type and
     * buffer count.
     */
    private ApmParamsBuilder firstFrameStats;
    private ApmParamsBuilder audioBufferStats;
    private ApmParamsBuilder videoBufferStats;
    /**
     * reportPlaySession sends the APM totals only after a first frame was rendered.
     */
    private boolean firstFrameRendered;
    /**
     * Limits preloading to one trigger per visible period. It is cleared in onViewCreated and when
     * the page is hidden.
     */
    private boolean preloadTriggered;
    private PlayerCacheService dataService;
    private MessageContract.MessagePresenter presenter;
    /**
     * When the surface is destroyed, the cover is shown so no blank area appears. Each surface
     * update re-runs the preload check, which is how the 3000 ms threshold in checkPreDownload
     * gets polled.
     */
    private IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceDestory() {
            setCoverVisible(true);
            if (currentOpus!=null){
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "---onSurfaceDestory link -> "+currentOpus.getPlayUrl()+" mPlayerView = "+playerView);
            }

        }

        @Override
        public void onSurfaceUpdate() {
            checkPreDownload();
        }

        @Override
        public void onSurfaceAvailable() {
        }
    };

    /**
     * Reads the hardware decoding preference once. Error code 20 can later turn it off, both here
     * and globally.
     */
    public SVVideoDelegate(Activity activity, Facade facade) {
        super(activity);
        dataService = facade.getService(PlayerCacheService.class);
        useHardware = HardwareDecodeHelper.isHardwareDecode();
    }

    private void checkPreDownload() {
        if (playerView != null && preDownloadEnabled) {
            // Preloading starts only after 3000 ms of playback and at most once per visible period,
            // because preloadTriggered is cleared only in onViewCreated and when the page leaves
            // view. If the URL is already cached, it
            // reports completion at once. Otherwise it waits for download progress to reach 100%.
            if (playerView.getPlayPositionMs() > 3000 && !TextUtils.isEmpty(playUrl) && !preloadTriggered) {
                preloadTriggered = true;
                // When the file is already in the proxy cache, completion is signalled immediately
                // without a listener.
                boolean isCached = MediaDownload.getProxy().isCached(playUrl);
                if (isCached) {
                    Logger.debug("SVPreLoadMgr", " isCached: url=" + playUrl);
                    triggerPreloadFinished();
                } else {
                    // The listener unregisters itself when progress reaches 100, and it is also
                    // unregistered when the page hides or is destroyed.
                    if (downloadProgressListener != null) {
                        MediaDownload.getProxy().registerProgressListener(downloadProgressListener, playUrl);
                    }
                }
            }
        }
    }

    /**
     * Sends message code 1, with the share type in arg1, to the presenter, but only for opuses in
     * AB share mode. It is called after a successful start and from setOpusInfo while already
     * playing.
     */
    private void notifyShareType() {
        if (currentOpus != null && currentOpus.isABShareMode() && presenter != null) {
            Message msg = Message.obtain();
            msg.arg1 = OpusInfo.SvBizExtend.getShareType(currentOpus);
            presenter.dispatchMessage(1, msg);
        }

    }

    /**
     * A new instance is created in each onViewCreated. Its flags gate when the loadtime and
     * datetime timers start.
     */
    private PlayerApmReporter apmReporter;
    /**
     * Set on completion. After that, buffering is no longer counted for this link. openPlayerLink
     * clears it.
     */
    private boolean isFullPlay = false;
    /**
     * Ensures the APM totals go out at most once per opened link. openPlayerLink resets it.
     */
    private boolean hasReportedApm = false;
    private boolean useHardware ;

    /**
     * Resets per-view state and creates fresh stats builders. It must run before openPlayerLink,
     * setPlayerSource or the listeners, since those dereference these objects. It ends by applying
     * any container size set earlier.
     */
    @Override
    public void onViewCreated(View parent) {
        super.onViewCreated(parent);
        coverImageView = (SVResizeImageView) parent.findViewById(R.id.fx_sv_player_first_frame);
        loadingLineView = parent.findViewById(R.id.fx_sv_line_loading);
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        playerView = (SVPlayerView) parent.findViewById(R.id.fx_sv_player_play_view);
        apmReporter = new PlayerApmReporter();
        isAttached = true;
        preloadTriggered = false;
        firstFrameRendered = false;
        firstFrameStats = new ApmParamsBuilder();
        audioBufferStats = new ApmParamsBuilder();
        videoBufferStats = new ApmParamsBuilder();
        updateContainerDimen();
    }

    /**
     * Can be called before the views exist. In that case updateContainerDimen does nothing, and
     * onViewCreated applies the stored size later.
     */
    public void setContainerSize(int width, int height) {
        if (containerDimen == null) {
            containerDimen = ScreenUtils.getScreenSize(getActivity());
        }
        containerDimen[0] = width;
        containerDimen[1] = height;
        updateContainerDimen();
    }

    /**
     * Width at index 0 and height at index 1. It starts as the screen size, and the cover load
     * callback also reads it when refitting.
     */
    private int[] containerDimen = ScreenUtils.getScreenSize(getActivity());

    /**
     * Fits both the cover and the player into the container. The cover is sized as 9:16 until its
     * real bitmap arrives, after which loadCoverImage refits it with the bitmap's own width and
     * height.
     */
    private void updateContainerDimen() {
        if (playerView != null && containerDimen != null) {
            Logger.debug("SVVideoDelegate", " PlayerViewContainerDimen =" + Arrays.toString(containerDimen));
            coverImageView.fitToContainer(4, containerDimen[0], containerDimen[1], 9, 16);
            playerView.setContainerDimen(4, containerDimen[0], containerDimen[1]);
            playerView.requestLayout();
        }
    }

    /**
     * A stop caused by HashCodeEvent needs a full reopen. Otherwise the paused player is simply
     * started again and a new play start time is recorded.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "onResume  mPageIndex -> " + pageIndex);
        if (visibleToUser && isAttached) {
            if (resume) {
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "onResume open play");
                openPlayerLink();
                resume = false;
            } else {
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "onResume start play");
                startPlay();
                markPlayStartTime();
            }

        }
    }

    /**
     * Pausing ends the current session: the accumulated duration and buffering stats are reported
     * and reset. onResume then starts timing afresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "onPause  mPageIndex -> " + pageIndex);
        if (visibleToUser && isAttached) {
            pausePlay();
            reportPlaySession();
        }
    }

    /**
     * Called on the first rendered frame. Both the loading line and the cover are hidden so the
     * video shows through.
     */
    private void onFirstFrameRendered() {
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "PlayerListener onRendered mPageIndex -> " + pageIndex);
        setBufferingVisible(false);
        setCoverVisible(false);
    }

    /**
     * The visibility flags are cleared first and the cover is set visible directly rather than
     * through the handler. Listeners are detached before stopPlay, so player callbacks raised by
     * the stop no longer reach this delegate.
     */
    @Override
    public void onDestroy() {
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "onDestroy  mPageIndex -> " + pageIndex);
        isAttached = false;
        visibleToUser = false;
        if (coverImageView != null) {
            coverImageView.setVisibility(View.VISIBLE);
        }
        detachPlayerListeners();
        MediaDownload.unregisterProgressListener(downloadProgressListener);
        cancelLoadingAnimation();
        stopPlay();
        super.onDestroy();
    }

    /**
     * Restarts playback of the current opus from scratch. Steps: stop (resets APM state, shows the
     * cover), attach listeners, show loading, reset per-link report flags, re-read the
     * pre-download switch (default 1 means enabled), then prepare the source. Used by visibility
     * changes, resume, retries, the decoding fallback, reconnects and pre-create events.
     */
    private void openPlayerLink() {
        if (!isOpusEmpty()) {
            if (!TextUtils.isEmpty(currentOpus.getPlayUrl())) {
                playUrl = currentOpus.getPlayUrl();
                firstFrameStats.putParam("userdefined", playUrl);
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "open player link -> " + playUrl+" this = "+this);
                stopPlay();
                attachPlayerListeners();
                mainHandler.sendEmptyMessage(UI_SHOW_LOADING);
                hasReportedApm = false;
                isFullPlay = false;
                preDownloadEnabled = DKConfigHelper.getInt("dk_sv_pre_download_enable", 1) == 1;
                setPlayerSource(playUrl);
            }
        }
    }

    /**
     * True when the host is invalid, there is no opus, or the player view has not been found.
     * openPlayerLink does nothing in any of these cases.
     */
    @Override
    public boolean isOpusEmpty() {
        return isInvalid() || currentOpus == null || playerView == null;
    }


    /**
     * Builds the DataSource from the path, opus id and current decode mode, making sure the cache
     * root directory exists. The datetime timer starts only for a visible page, while loadtime is
     * always considered. The result arrives asynchronously through onPrepared. Finally an H.265 or
     * H.264 source event is reported according to isHevcSupport.
     */
    public void setPlayerSource(String source) {
        if (playerView == null || currentOpus == null) {
            return;
        }
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "---setPlayerSource: mPageIndex -> " + pageIndex + " source -> " + source);
        DataSource dataSource = new DataSource();
        dataSource.setPath(source);
        File svCacheRootDir = new File(ServiceConfig.svCacheRootDir);
        if (!svCacheRootDir.exists()) {
            svCacheRootDir.mkdirs();
        }
        dataSource.setVideoId(currentOpus.id);
        dataSource.setUseHardware(useHardware);
        playerView.setDataSource(activity.getApplicationContext(), dataSource);
        if (visibleToUser) {
            consumeDateTime();
        }
        consumeLoadTime();
        playerView.prepareAsync();

        if (currentOpus.isHevcSupport()) {
            StatisticsReporter.reportEvent("dk_sv_play_265_source", currentOpus.id);
        } else {
            StatisticsReporter.reportEvent("dk_sv_play_264_source", currentOpus.id);
        }
    }

    /**
     * Reached either at once for a cached URL or when download progress hits 100. It forwards only
     * while pre-download is enabled.
     */
    private void triggerPreloadFinished() {
        if (playerView != null && preDownloadEnabled) {
            PlayerStatsManager.getInstance().onCurrentVideoCached();
        }
    }
    /**
     * Starts the loadtime timer and clears statsEnabled, so further calls do nothing until the
     * flag is set again. onFirstFrameDemux stops this timer.
     */
    private void consumeLoadTime() {
        if (apmReporter.statsEnabled) {
            apmReporter.statsEnabled = false;
            firstFrameStats.startTimer("loadtime");
        }
    }
    /**
     * Exceptions from the player are swallowed, so lifecycle callers never see one.
     */
    public void pausePlay() {
        if (playerView != null) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "---pausePlay this = "+this);
            try {
                playerView.pausePlay();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Returns true only when it actually issued a start. That requires a view, an opened URL, a
     * player not already playing, a visible page, and no playback block from PlayerCacheService.
     * onPlayerPrepared uses the result to decide whether to record the start time.
     */
    public boolean startPlay() {
        boolean success = false;
        if (playerView != null && !TextUtils.isEmpty(playUrl)) {
            if (!isPlayerPlaying() && visibleToUser && !dataService.isPlaybackBlocked()) {
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "---startPlay this = "+this);
                playerView.startPlay();
                notifyShareType();
                success = true;
            }
        }
        return success;
    }
    /**
     * Starts the datetime timer, which onFirstFrameRender stops, and arms the reporter's timeout.
     * Unlike consumeLoadTime, it does not clear its flag here.
     */
    private void consumeDateTime() {
        if (apmReporter.timerPending) {
            firstFrameStats.startTimer("datetime");
            apmReporter.startTimeout();
        }
    }
    /**
     * APM state is reset before the player stops. The cover is requested visible even when there
     * is no player view.
     */
    public void stopPlay() {
        if (playerView != null) {
            if (apmReporter != null){
                apmReporter.resetState();
            }
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "stopPlay");
            try {
                playerView.stopPlay();
            } catch (Exception exception) {
            }
        }
        setCoverVisible(true);
    }
    /**
     * Stores wall-clock start time on the opus. accumulatePlayDuration later consumes it.
     */
    private void markPlayStartTime() {
        if (currentOpus != null) {
            currentOpus.setPlayStartTime(System.currentTimeMillis());
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "setPlayStartTime = "+currentOpus.getPlayStartTime());
        }
    }

    /**
     * Adds the elapsed time since the start mark, then zeroes the mark so a second call adds
     * nothing. Example: start 10 000, now 14 500, so 4 500 ms is added. A non-positive difference
     * is skipped, but the mark is still cleared.
     */
    public void accumulatePlayDuration() {
        if (currentOpus != null) {
            if (currentOpus.getPlayStartTime() > 0) {
                long durationMs = System.currentTimeMillis() - currentOpus.getPlayStartTime();
                if (durationMs > 0) {
                    currentOpus.setPlayDuration(currentOpus.getPlayDuration() + durationMs);
                }
                currentOpus.setPlayStartTime(0);
            }
        }
    }

    /**
     * Called on each completion. reportPlayDuration resets the count to 1, so one completed loop
     * yields 2.
     */
    public void incrementReplayCount() {
        if (currentOpus != null) {
            int count = currentOpus.getReplayCount();
            currentOpus.setReplayCount(++count);
        }
    }

    /**
     * Reports false when there is no view or the player throws.
     */
    public boolean isPlayerPlaying() {
        if (playerView != null) {
            try {
                return playerView.isPlaying();
            } catch (Exception exception) {
                return false;
            }
        }
        return false;
    }

    /**
     * Marks the link as fully played, which ends buffering stats for it. It counts a replay and
     * seeks back to the start to loop. A seek in an illegal state is only logged.
     */
    private void onPlayerCompletion() {
        isFullPlay = true;
        if (playerView != null) {
            incrementReplayCount();
            try {
                playerView.seekTo(0);
            } catch (IllegalStateException e) {
                Logger.error(SVVideoDelegate.class.getSimpleName(), "onPlayerCompletion error:"+e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * Auto-starts only when visible, idle and allowed. After a successful start it schedules
     * UI_SHOW_LOADING on the progress handler after the configured seconds (default 1, so 1000
     * ms). On that handler the code triggers a view report rather than a loading display.
     */
    private void onPlayerPrepared() {
        if (visibleToUser && !isPlayerPlaying()) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "---onPlayerPrepared link -> " + currentOpus.getPlayUrl()+" mPlayerView = "+playerView);
            if (allowAutoStart) {
                boolean startSuccess = startPlay();
                if (startSuccess) {
                    markPlayStartTime();
                    getProgressHandler().sendEmptyMessageDelayed(UI_SHOW_LOADING,DKConfigHelper.getLong("video_play_report_duration",1)*1000);
                }
            }
        }
    }

    /**
     * Info code 2 shows the loading line and 3 hides it. Other codes and the extra value are
     * ignored.
     */
    private void handlePlayerInfo(int what, int extra) {
        switch (what) {
            case 2:
                setBufferingVisible(true);
                break;
            case 3:
                setBufferingVisible(false);
                break;
        }

    }

    /**
     * Returns true when recovery was started. Codes 1, 4 and 10 reopen while retryCount is 0, 1 or
     * 2, so a fourth such error returns false. Code 20 turns hardware decoding off for this
     * delegate and globally, then reopens with no retry limit.
     */
    private boolean handlePlayerError(int what, int extra) {
        setBufferingVisible(false);
        switch (what) {
            case 1:
            case 4:
            case 10:
                if (retryCount <= 2) {
                    retryCount++;
                    openPlayerLink();
                    return true;
                }
                break;
            case 20:
                // fall back to software decoding
                useHardware = false;
                HardwareDecodeHelper.setHardwareDecode(false);
                openPlayerLink();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Media type 0 uses the audio stats and 1 the video stats. A buffering end counts as a success
     * only if the matching timer is running, meaning a bufType 1 start was recorded. Each measured
     * span is reported and the builder cleared.
     */
    private void handleBufferingEnd(int mediaType) {
        setBufferingVisible(false);
        if (!isFullPlay && !hasReportedApm) {
            if (mediaType == 0 && audioBufferStats.isTiming("buf_time")) {
                audioBufferSuccessCount++;
                audioBufferStats.stopTimer("buf_time");
                apmReporter.reportBufferTime(mediaType, audioBufferStats);
                audioBufferStats.clear();
            } else if (mediaType == 1 && videoBufferStats.isTiming("buf_time")) {
                videoBufferSuccessCount++;
                videoBufferStats.stopTimer("buf_time");
                apmReporter.reportBufferTime(mediaType, videoBufferStats);
                videoBufferStats.clear();
            }
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "onBufferingEndHandle   mAudioBufferSuccessCount=" + audioBufferSuccessCount + "  mVideoBufferSuccessCount=" + videoBufferSuccessCount + "  mIsFullPlay =" + isFullPlay + "  hasReportPlayerApm =" + hasReportedApm);
        }
    }

    /**
     * Any buffering start shows the loading line. Only bufType 1 is counted and timed, and nothing
     * is counted after a full play or once the totals were reported.
     */
    private void handleBufferingStart(int mediaType, int bufType) {
        lastBufferingMediaType = mediaType;
        setBufferingVisible(true);
        if (!isFullPlay && !hasReportedApm) {
            if (bufType == 1) {
                if (mediaType == 0) {
                    audioBufferCount++;
                    audioBufferStats.startTimer("buf_time");
                } else if (mediaType == 1) {
                    videoBufferCount++;
                    videoBufferStats.startTimer("buf_time");
                }
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "apmVideoLoadingBlock BUFFERING_START bufType = " + bufType);
            }
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "onBufferingStartHandle   mAudioBufferCount=" + audioBufferCount + "  mVideoBufferCount=" + videoBufferCount + "  mIsFullPlay =" + isFullPlay + "  hasReportPlayerApm =" + hasReportedApm);
        }
    }

    /**
     * Becoming visible while dragging waits for a later call. Otherwise, with an opened URL, play
     * states 1, 2 and 4 resume with timers, state 0 reopens, and other states do nothing. An empty
     * URL always opens. Becoming hidden stops playback, hides loading, drops the progress
     * listener, re-arms preloading and ends the session.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean dragging) {
        super.setVisibleToUser(isVisibleToUser, dragging);
        if (isAttached) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "setUserVisibleHint mIsVisibleToUser -> " + isVisibleToUser);
            if (isVisibleToUser) {
                allowAutoStart = true;
                if (currentOpus != null) {
                    SvRecordEntranceHelper.lastSongHash = currentOpus.hash;
                }
                if (!dragging) {
                    if (!TextUtils.isEmpty(playUrl)) {
                        if (playerView.getPlayState() == 2 || playerView.getPlayState() == 1 || playerView.getPlayState() == 4) {
                            consumeDateTime();
                            consumeLoadTime();
                            startPlay();
                            markPlayStartTime();
                        } else if (playerView.getPlayState() == 0) {
                            openPlayerLink();
                        }
                    } else {
                        openPlayerLink();
                    }
                }
            } else {
                allowAutoStart = true;
                 try {
                     stopPlay();
                 }catch (Exception e){
                 }
                setCoverVisible(true);
                setBufferingVisible(false);
                MediaDownload.unregisterProgressListener(downloadProgressListener);
                preloadTriggered = false;
                reportPlaySession();
            }
        }

    }
    /**
     * Sends the APM totals once per link and only after a first frame. The ready flag per media
     * type is true when every timed buffering ended. Example: 3 video starts and 2 ends gives
     * false. Duration reporting and the counter reset always run.
     */
    private void reportPlaySession() {
        apmReporter.onPlayerStateChanged(4);
        if (!hasReportedApm && firstFrameRendered) {
            hasReportedApm = true;
            firstFrameStats.putParam("buf_cnt", (videoBufferCount >= 0 ? videoBufferCount : 0) + "");
            if (avgDownloadSpeed >= 0) {
                firstFrameStats.putParam("file_rate", avgDownloadSpeed + "");
            }
            apmReporter.reportVideoTotal(firstFrameStats);
            apmReporter.reportAudioBufferCount(audioBufferCount);
            if (audioBufferCount > 0) {
                apmReporter.reportBufferReady(0, audioBufferCount == audioBufferSuccessCount);
            }
            if (videoBufferCount > 0) {
                apmReporter.reportBufferReady(1, videoBufferCount == videoBufferSuccessCount);
            }
        }

        accumulatePlayDuration();
        reportPlayDuration();
        resetBufferCounters();
    }
    /**
     * The four counters are reset only when the reporter exists. The stats builders are cleared on
     * their own null checks.
     */
    private void resetBufferCounters() {
        if (apmReporter != null){
            apmReporter.resetState();
            audioBufferCount = 0;
            videoBufferCount = 0;
            audioBufferSuccessCount = 0;
            videoBufferSuccessCount = 0;
        }
        if (audioBufferStats != null){
            audioBufferStats.clear();
        }
        if (videoBufferStats != null){
            videoBufferStats.clear();
        }
    }

    /**
     * Sends the duration event with params vType,seconds,replays. Example: 7 400 ms and one play
     * gives "2,7,1" for vType 2. Over 5 000 ms also counts as effective. The pending delayed view
     * report is cancelled, and one is sent here instead: 301 to 1000 ms counts as 1 s, longer
     * times as whole seconds, and 300 ms or less sends nothing. Replay count and duration are then
     * reset.
     */
    private void reportPlayDuration() {
        if (currentOpus != null) {
            String opusId = currentOpus.getId();
            int mReplayCount = currentOpus.getReplayCount();
            long mPlayDuration = currentOpus.getPlayDuration();
            int vType = dataService.getStatisticsFrom();
            String params = vType + "," + (mPlayDuration / 1000) + "," + mReplayCount;
            StatisticsReporter.reportEvent("dk_video_play_duration", opusId, params, StatisticsParamBuilder.create()
                    .put("videoFrom", currentOpus.videoFrom)
                    .put("recommendId", currentOpus.recommendId)
                    .put("userflag", BaseCommonApplication.getUserFlag())
                    .put("userType", StatisticsParams.getUserType())
                    .build());
            if (mPlayDuration > 5 * 1000){
                StatisticsReporter.reportEvent("dk_video_play_effective",opusId,"", StatsReporter.buildOpusParams(currentOpus));
            }

            getProgressHandler().removeMessages(UI_SHOW_LOADING);

            if (!playDurationReported) {
                if (mPlayDuration > 300 && mPlayDuration <= 1000) {
                    reportPlayDurationStat(1, 0);
                } else if (mPlayDuration > 1000) {
                    reportPlayDurationStat((int) mPlayDuration / 1000, 0);
                }
            }
            currentOpus.setReplayCount(1);
            currentOpus.setPlayDuration(0);
        }
    }

    /**
     * Only one request runs at a time. playDurationReported is set only on success, so network
     * errors and failures leave later reports possible.
     */
    public void reportPlayDurationStat(int playDuration, int allowExpire) {
        if (!bReporting) {
            bReporting = true;
            ViewReportRequest protocol = new ViewReportRequest(getActivity().getApplicationContext());
            protocol.reportView(currentOpus.getId(), playDuration, allowExpire, new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String data) {
                    playDurationReported = true;
                    bReporting = false;
                }
                @Override
                public void onNetworkError() {
                    bReporting = false;
                }
                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    bReporting = false;
                }
            });
        }
    }

    /**
     * For a non-empty URL, the view is tagged with the URL and the image decoded at half screen
     * size. The callback compares the tag with the loaded URI so a late bitmap from a previous
     * opus is dropped, then refits the view to the bitmap's aspect. An empty URL goes to
     * ImageLoader.loadUrlImage with the placeholder.
     */
    public void loadCoverImage(String url) {
        if (coverImageView != null) {
            if (!TextUtils.isEmpty(url)){
                ImageSize imageSize = new ImageSize(ScreenUtils.getScreenWidth(activity)/2,ScreenUtils.getScreenHeight(activity)/2);
                coverImageView.setTag(url);
                AppGlobal.getImageLoader().displayImage(url, coverImageView,imageSize.getWidth(),imageSize.getHeight(), R.drawable.fx_pub_empty_background, new SimpleImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (coverImageView != null && coverImageView.getTag() != null && coverImageView.getTag().equals(imageUri)) {
                            coverImageView.fitToContainer(4, containerDimen[0], containerDimen[1], loadedImage.getWidth(), loadedImage.getHeight());
                            coverImageView.setImageBitmap(loadedImage);
                        }
                    }
                });
            }else {
                ImageLoader.loadUrlImage(coverImageView, url, R.drawable.fx_pub_empty_background, false);
            }
        }
    }

    /**
     * linkChanged is computed before the base class replaces currentOpus. It compares against the
     * last opened URL and resets retries on a new one. While dragging, neither the cover nor the
     * player is touched. A visible idle page opens the new link, and a page already playing only
     * resends the share type.
     */
    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean dragging, boolean isRefresh) {
        boolean linkChanged = false;
        if (!playUrl.equals(opusInfo.getPlayUrl())) {
            linkChanged = true;
            retryCount = 0;
        }
        super.setOpusInfo(opusInfo, dragging, isRefresh);
        Logger.debug(SVVideoDelegate.class.getSimpleName(), "updateView mIsPageVisible -> " + visibleToUser + "  fastScrolling = "+dragging+" this = "+this);
        if (!dragging) {
            loadCoverImage(opusInfo.getPlayCover());
            if (visibleToUser && !isPlayerPlaying() && linkChanged) {
                openPlayerLink();
            } else if (isPlayerPlaying()) {
                notifyShareType();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Message codes handled on mainHandler in handleMainMessage.
     */
    private static final int UI_SHOW_COVER_IMG = 106;
    private static final int UI_HIDE_COVER_IMG = 107;

    /**
     * Showing loading makes the line visible and starts the sweep. Hiding only sets loadingHidden,
     * and the animator hides the line at its next repeat. Every message is also passed to the base
     * class.
     */
    @Override
    public boolean handleMainMessage(Message message) {
        switch (message.what) {
            case UI_SHOW_LOADING:
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "UI_SHOW_LOADING mPageIndex -> "+pageIndex);
                if (loadingLineView != null) {
                    loadingLineView.setVisibility(View.VISIBLE);
                    showLoadingAnimation();
                }
                break;
            case UI_HIDE_LOADING:
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "UI_HIDE_LOADING mPageIndex -> "+pageIndex);
                loadingHidden = true;
                break;
            case UI_SHOW_COVER_IMG:
                coverImageView.setVisibility(View.VISIBLE);
                break;
            case UI_HIDE_COVER_IMG:
                Logger.debug(SVVideoDelegate.class.getSimpleName(), "UI_HIDE_COVER_IMG mPageIndex -> "+pageIndex);
                coverImageView.setVisibility(View.GONE);
                break;
        }
        return super.handleMainMessage(message);
    }

    /**
     * Acts only for a visible page that is not playing. On reconnect, play state 2 or lower
     * reopens the link, and higher states start the player directly, bypassing startPlay's checks.
     * Losing the connection shows the loading line.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (visibleToUser && !isPlayerPlaying()) {
            if (isConnected) {
                if (playerView != null) {
                    if (playerView.getPlayState() <= 2) {
                        openPlayerLink();
                    } else {
                        playerView.startPlay();
                        setBufferingVisible(false);
                    }
                }
            } else {
                setBufferingVisible(true);
            }
        }
    }

    /**
     * Removing the opposite pending message first means only the most recent request is handled.
     */
    private void setBufferingVisible(boolean visible) {
        if (mainHandler != null) {
            if (visible) {
                mainHandler.removeMessages(UI_HIDE_LOADING);
                mainHandler.sendEmptyMessage(UI_SHOW_LOADING);
            } else {
                mainHandler.removeMessages(UI_SHOW_LOADING);
                mainHandler.sendEmptyMessage(UI_HIDE_LOADING);
            }
        }
    }
    /**
     * Same pattern for the cover: a pending opposite request is removed so the latest one wins.
     */
    private void setCoverVisible(boolean visible) {
        if (mainHandler != null) {
            if (visible) {
                coverHidden = false;
                mainHandler.removeMessages(UI_HIDE_COVER_IMG);
                mainHandler.sendEmptyMessage(UI_SHOW_COVER_IMG);
            } else {
                mainHandler.removeMessages(UI_SHOW_COVER_IMG);
                mainHandler.sendEmptyMessage(UI_HIDE_COVER_IMG);
            }
        }
    }

    /**
     * The value runs from 0 to 2 every 600 ms. Below 1.1 the line width is value times screen
     * width, with 0.9 to 1.1 snapped to full width. Example: 0.5 on a 1080 px screen gives 540 px.
     * From 1.1 on the width is 0, so each cycle is a growing sweep followed by a blank phase.
     * Layout is requested only when the width changes.
     */
    private void showLoadingAnimation() {
        if (bufferAnimator == null) {
            bufferAnimator = ValueAnimator.ofFloat(0, 2f);
            bufferAnimator.setDuration(600).setRepeatCount(ValueAnimator.INFINITE);
            bufferAnimator.setRepeatMode(ValueAnimator.RESTART);
            bufferAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float per = (float) animation.getAnimatedValue();
                    int layoutWidthActual = 0;
                    if (per < 1.1f) {
                        if (per > 0.9f && per < 1.1f) {
                            per = 1f;
                        }
                        layoutWidthActual = (int) (screenWidth * per);
                    }
                    if (loadingLineView != null && loadingLineView.getLayoutParams() != null && loadingLineView.getLayoutParams().width != layoutWidthActual) {
                        loadingLineView.getLayoutParams().width = layoutWidthActual;
                        loadingLineView.requestLayout();
                    }
                }
            });

            bufferAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    if (loadingHidden) {
                        cancelLoadingAnimation();
                        if (loadingLineView != null) {
                            loadingLineView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
        // Clearing loadingHidden on every show means a hide request sent before this show does not
        // stop the run.
        loadingHidden = false;
        if (!bufferAnimator.isRunning()) {
            bufferAnimator.start();
        }
    }

    private void cancelLoadingAnimation() {
        if (bufferAnimator != null) {
            bufferAnimator.cancel();
        }
    }

    /**
     * Returns 0 when there is no player view.
     */
    public long getPlayPositionMs() {
        return playerView != null ? playerView.getPlayPositionMs() : 0;
    }

    /**
     * UI_SHOW_LOADING is also sent to the progress handler, where handleWorkerMessage treats it as
     * the delayed view report.
     */
    private static final int UI_SHOW_LOADING = 102;
    private static final int UI_HIDE_LOADING = 103;
    private static final int TICK_PROGRESS = 101;

    /**
     * Reschedules itself every 1000 ms until the position passes half the duration. Example:
     * duration 20 000 stops ticking after 10 000. Removing before sending keeps at most one tick
     * pending.
     */
    private void checkProgressTick() {
        currentPositionMs = getPlayPositionMs();
        if (currentPositionMs > videoDuration / 2.0f) {
            getProgressHandler().removeMessages(TICK_PROGRESS);
        } else {
            getProgressHandler().removeMessages(TICK_PROGRESS);
            getProgressHandler().sendEmptyMessageDelayed(TICK_PROGRESS, 1000);
        }
    }

    /**
     * TICK_PROGRESS is consumed here. UI_SHOW_LOADING sends a view report for the configured
     * seconds with allowExpire 1, then continues to the base handler like any other code.
     */
    @Override
    public boolean handleWorkerMessage(Message message) {
        switch (message.what) {
            case TICK_PROGRESS:
                checkProgressTick();
                break;
            case UI_SHOW_LOADING:
                reportPlayDurationStat((int)DKConfigHelper.getLong("video_play_report_duration",1),1);
                // falls through to the base handling
            default:
                return super.handleWorkerMessage(message);
        }

        return true;
    }

    /**
     * Pausing first lets startPlay pass its not-playing check, so a visible, valid page restarts
     * playback.
     */
    public void onEventMainThread(PlayerDeleteEvent ev) {
        if (this.visibleToUser && !this.isInvalid()) {
            this.pausePlay();
            this.startPlay();
        }
    }

    // stop playback when the event comes from another activity
    public void onEventMainThread(HashCodeEvent ev) {
        // Sets resume so the next onResume reopens the link, since stopPlay leaves nothing to
        // simply restart.
        int mHashCode = activity.hashCode();
        if (mHashCode != ev.hashCode) {
            if (playerView != null){
                resume = true;
                stopPlay();
                setCoverVisible(true);
            }
        }
    }

    /**
     * Handles pre-creation: when the host is valid, not paused, and the URL matches the current
     * opus, the player is opened with auto-start disabled. It reaches prepared state, and becoming
     * visible later starts it.
     */
    public void onEventMainThread(PlayUrlEvent ev) {
        if (ev != null) {
            Logger.debug("SVVideoDelegate", "SVPreLoadMgr : isHostInvalid=" + isInvalid() + "  isPause=" + paused +"  getPlayUrl ="+(currentOpus != null ? currentOpus.getPlayUrl() : null)+"  event.mPlayUrl ="+ev.playUrl);
            if (!isInvalid() && !paused && currentOpus != null && currentOpus.getPlayUrl().equals(ev.playUrl)) {
                allowAutoStart = false;
                openPlayerLink();// pre-create the player without starting playback
                Logger.debug("SVPreLoadMgr", "PreCreateVideoPlayerEvent " + ev.playUrl);
            }
        }
    }

    /**
     * Re-read from config on each openPlayerLink and checked by the preload steps.
     */
    private boolean preDownloadEnabled = true;
    /**
     * Attached in openPlayerLink and detached in onDestroy. It routes player callbacks into the
     * handlers above.
     */
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {

        @Override
        public void onStopped(IVideoPlayer mp) {

        }

        // Marks state 1 in the reporter and stops the datetime timer. The resulting first-frame
        // flag enables the APM totals in reportPlaySession.
        @Override
        public void onFirstFrameRender(IVideoPlayer mp) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "OnFirstFrameRender mPageIndex -> "+pageIndex);
            if (apmReporter != null) {
                apmReporter.onPlayerStateChanged(1);
            }
            firstFrameRendered = true;
            firstFrameStats.stopTimer("datetime");
            onFirstFrameRendered();
        }
        @Override
        public void onSeekComplete(IVideoPlayer mp) {

        }

        // Ends the loadtime span started by consumeLoadTime.
        @Override
        public void onFirstFrameDemux(IVideoPlayer mp) {
            firstFrameStats.stopTimer("loadtime");
        }

        // Records the duration for progress ticks, the bitrate and the video type, then decides
        // whether to auto-start.
        @Override
        public void onPrepared(IVideoPlayer mp) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "onPrepared mIsPageVisible -> " + visibleToUser + " isPause -> " + isPlayerPlaying()+" mPageIndex -> "+pageIndex);
            if (mp != null) {
                videoDuration = mp.getDuration();
            }
            if (apmReporter != null) {
                apmReporter.reportBitRate(mp);
            }
            firstFrameStats.putParam("para1", "" + PlayerApmReporter.detectVideoType(mp));
            onPlayerPrepared();
        }

        @Override
        public void onCompletion(IVideoPlayer mp) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "PlayController->onCompletion mPageIndex -> "+pageIndex);
            onPlayerCompletion();
        }

        // Its return value is the one from handlePlayerError: true when a retry or decoding
        // fallback was started.
        @Override
        public boolean onError(IVideoPlayer mp, int what, int extra) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "onError what -> " + what+" mPageIndex -> "+pageIndex);
            if (apmReporter != null) {
                apmReporter.onPlayerStateChanged(2);
            }
            return handlePlayerError(what, extra);
        }

        @Override
        public void onInfo(IVideoPlayer mp, int what, int extra) {
            Logger.debug(SVVideoDelegate.class.getSimpleName(), "onInfo"+" mPageIndex -> "+pageIndex+" what -> "+what+" extra -> "+extra);
            handlePlayerInfo(what, extra);
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer mp, int percent) {

        }

        // Both arguments are passed on, because only bufType 1 starts are counted.
        @Override
        public void onBufferingStart(IVideoPlayer mp, int mediaType, int bufType) {
            handleBufferingStart(mediaType, bufType);

        }

        @Override
        public void onBufferingEnd(IVideoPlayer mp, int mediaType) {
            handleBufferingEnd(mediaType);
        }
    };

    /**
     * Keeps the latest average speed for the file_rate parameter. At 100 percent it unregisters
     * itself and signals that the current video is cached.
     */
    private DownLoadProgressListener downloadProgressListener = new DownLoadProgressListener() {
        @Override
        public void onProgress(String url, int percentsAvailable, float avgDownloadSpeed) {
           SVVideoDelegate.this. avgDownloadSpeed = avgDownloadSpeed;
            Logger.debug("SVPreLoadMgr", "cur DownloadSv--onProgress: url=" + url +" percentAvailable="+percentsAvailable);
            if (percentsAvailable >= 100) {
                MediaDownload.unregisterProgressListener(this);
                triggerPreloadFinished();
            }
        }
    };
    /**
     * Both listeners are attached together in openPlayerLink and removed together in onDestroy.
     */
    private void attachPlayerListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(playerListener);
            playerView.setSurfaceUpdateListener(surfaceListener);
        }
    }

    private void detachPlayerListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(null);
            playerView.setSurfaceUpdateListener(null);
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Exposes the same validity check the delegate uses internally.
     */
    @Override
    public boolean isHostInvalid() {
        return isInvalid();
    }

    /**
     * Until this is called, notifyShareType sends nothing.
     */
    @Override
    public void setPresenter(MessageContract.MessagePresenter presenter) {
        this.presenter = presenter;
    }
}
