/*
 * Drives playback of one page's bunch video, a list of video segments played with one audio track,
 * for a pager that tells the page when it is shown, hidden, paused or resumed. openPlay hands the
 * segment list and audio path to a BunchPlayController, and the anonymous playListener receives
 * its callbacks, which drive the loading line, the cover image, progress and lyric sync, and
 * facade events. Loading and cover changes are queued as messages on mainHandler and applied in
 * handleMainMessage, so the latest request wins. Watch time is summed on the BunchVideo by
 * markPlayStartTime and accumulatePlayDuration, and then reported and zeroed by
 * flushPlayStatistics.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.common.config.NavBarInfo;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.song.download.SongManager;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoadUtils;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.lyric.entity.LyricEntity;
import com.zaltatro.shortvideoapp.module.lyric.widget.ShortVideoLyricView;
import com.zaltatro.shortvideoapp.module.player.event.HashCodeEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerDeleteEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.player.videoapi.ViewReportRequest;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.ProgressListener;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.module.player.longvideo.ReportViewEventRequest;
import com.zaltatro.svmontage.module.player.manager.BunchPlayController;
import com.zaltatro.svmontage.module.player.manager.BunchPlayerController;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.widget.BunchPlayerViewWrapper;
import com.zaltatro.svplayer.IVideoPlayer;

import java.util.List;

public class BunchVideoDelegate extends ProgressController {
    private static final String TAG = "BunchVideoDelegate";
    /**
     * Message codes for mainHandler, handled in handleMainMessage; showLoading and showCover
     * remove the opposite code before sending, so only the newest request stays queued.
     */
    private static final int UI_SHOW_LOADING = 11102;
    private static final int UI_HIDE_LOADING = 11103;
    private static final int UI_SHOW_COVER_IMG = 11106;
    private static final int UI_HIDE_COVER_IMG = 11107;
    /**
     * Code sent through getProgressHandler by scheduleReportMessage; handleWorkerMessage answers
     * it with reportPlay(1, 1, 1).
     */
    private static final int PLAYBACK_WHAT_REPORT = 102;
    private BunchVideoStore playlistManager;
    private SVResizeImageView firstFrameView;
    private View loadingView;
    private ValueAnimator loadingAnimator;
    /**
     * Full width of the loading line, set to the screen width in onViewCreated and scaled by the
     * animator's value.
     */
    private float loadingLineMaxWidth;
    private Facade facade;
    private int fragmentIndex;
    private boolean pendingOpen = false;
    /**
     * True when a hide was requested; the running animator reads it at the end of each cycle and
     * only then cancels and hides the line, so the line finishes its current sweep.
     */
    private boolean loadingHidden = true;
    private boolean coverVisible = false;
    private boolean coverHidden = false;
    private boolean firstFrameRendered;
    private boolean playbackCompleted = false;
    private boolean playbackFailed = false;
    private int seekState = 0;
    private int bufferState = 0;
    private int retryCount = 0;
    private int errorCount = 0;
    private float lastSeekRatio = -1F;
    private int lastMediaType;
    private CommentController commentDelegate;
    private BunchPlayController playController;
    /**
     * The two screen dimensions, recomputed by updateLayoutSize with bar heights taken off the
     * second entry; the cover fit in loadCoverImage reads them.
     */
    private int[] containerSize = ScreenUtils.getScreenSize(getActivity());
    private ShortVideoLyricView lyricView;
    private boolean lyricLoaded;
    /**
     * Callbacks from the play controller, installed in openPlay and reloadVideoList before the
     * segments are set.
     */
    private BunchPlayerController playListener = new BunchPlayerController() {
        @Override
        public void updateSegment(int segmentIndex, OpusInfo info) {
            // When segment 0 arrives while the page is shown, prepareSegmentPlay runs; every
            // segment also reports which codec source it uses.
            if (segmentIndex == 0 && visibleToUser)
                prepareSegmentPlay();

            if (info.isHevcSupport()) {
                StatisticsReporter.report("dk_sv_play_265_source", info.id);
            } else {
                StatisticsReporter.report("dk_sv_play_264_source", info.id);
            }
        }

        @Override
        public void onPlayerPrepared(IVideoPlayer player, int segmentIndex) {
            Logger.info(TAG, "OnFirstFrameRender mIsPageVisible = " + visibleToUser
                    + " mFragmentIndex -> " + fragmentIndex);
            // Marks that a frame is up and hides both the loading line and the cover image.
            firstFrameRendered = true;
            onFirstFrameRendered();
        }

        @Override
        public void onPlayerSeekComplete(IVideoPlayer player, int segmentIndex) {
            // A seek that finishes while the page is hidden or paused leaves playback stopped;
            // otherwise playback resumes and the delayed view report is scheduled again.
            if (visibleToUser && !isPaused()) {
                startPlay();
                scheduleReportMessage();
            }
        }

        @Override
        public void onFragmentChanged(int preSegmentIndex, int segmentIndex) {
            // Statistics use the segment that just ended for videoFrom and recommendId, but the id
            // and seqDuration of the current opus; e.g. fromType 2 and seqDuration 15 give p2
            // "2,15,1".
            OpusInfo info = playlistManager.getSegment(preSegmentIndex);
            if (info != null && bunchVideo != null) {
                int fromType = playlistManager.getStatisticFrom();
                OpusInfo opusInfo = getCurrentOpusInfo();
                if (opusInfo != null) {
                    scheduleReportMessage();
                    String p2 = fromType + "," + opusInfo.seqDuration + ",1";
                    StatisticsReporter.report("dk_video_play_duration",
                            opusInfo.id, p2, StatisticsParamBuilder
                                    .create()
                                    .put("videoFrom", info.videoFrom)
                                    .put("recommendId", info.recommendId)
                                    .put("userflag",
                                            BaseCommonApplication.getProcessFlag())
                                    .put("userType", StatisticsParams.create())
                                    .build());
                }
            }

            // On every segment change the cover is hidden and event 5021 carries the new segment
            // index to the facade.
            showCover(false);
            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_segment_index", segmentIndex);
            facade.dispatchEvent(5021, bundle);
        }

        @Override
        public void seekToTime(long time, int segmentIndex) {
            // Only pushes the current position to the progress bar and lyric view; the time
            // argument is not used.
            syncPlayProgress();
        }

        @Override
        public void attachView(BunchPlayerViewWrapper view) {

        }

        @Override
        public void detachView(BunchPlayerViewWrapper view) {

        }

        @Override
        public void onViewChanged(BunchPlayerViewWrapper view) {

        }

        @Override
        public void setPlayMode(int preloadSegmentIndex) {
            // Forwards the preload segment index to the facade as event 5026.
            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_segment_index", preloadSegmentIndex);
            facade.dispatchEvent(5026, bundle);
        }

        @Override
        public void onPlayerError(IVideoPlayer player, int what) {
            Logger.debug("onError what -> " + what
                    + " mFragmentIndex -> " + fragmentIndex);
        }

        @Override
        public void start() {
            Bundle bundle = new Bundle();
            // Tells the facade which page started playing, by this page's fragment index, as event
            // 5025.
            bundle.putInt("extra_play_fragment_index", fragmentIndex);
            facade.dispatchEvent(5025, bundle);
        }

        @Override
        public void onPlayerProgress(IVideoPlayer play, int type, int what) {
            // Buffering start shows the loading line and remembers the media type in
            // lastMediaType.
            onPlayerBufferStart(type, what);
        }

        @Override
        public void onPlayerBuffering(IVideoPlayer player, int what) {
        }

        @Override
        public void bindPlayer(IVideoPlayer player) {
            // Binding a player sets playbackCompleted; openPlay clears it again.
            playbackCompleted = true;
        }

        @Override
        public void onPlayerFirstFrame(IVideoPlayer player, int type) {
            // The first frame ends buffering, so the loading line is hidden.
            onPlayerBufferEnd(type);
        }

        @Override
        public void onPlayerStateChanged(IVideoPlayer player, boolean isPlay, int segmentIndex) {
            if (segmentIndex == 0)
                Logger.info(TAG, "onPrepared mIsPageVisible -> " + visibleToUser
                        + " isPause -> " + isPaused()
                        + " mFragmentIndex -> " + fragmentIndex);
        }

        @Override
        public void onPlayerStopped(IVideoPlayer player, int segmentIndex) {

        }

        @Override
        public void pause() {
            // Posted through mainHandler so the facade event is dispatched from that handler's
            // thread, not the player's calling thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    facade.dispatchEvent(5011, null);
                }
            });
        }

        @Override
        public void release() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    facade.dispatchEvent(5012, null);
                }
            });
        }
    };

    /**
     * The store comes from the facade as a shared service, while the play controller is owned by
     * this page and released in onDestroy.
     */
    public BunchVideoDelegate(Activity activity, Facade facade, int fragmentIndex) {
        super(activity);
        this.facade = facade;
        this.fragmentIndex = fragmentIndex;
        playlistManager = facade.getService(BunchVideoStore.class);
        playController = new BunchPlayController(facade.getActivity());
    }

    /**
     * Reads the controller's position and the store's total duration for this page's fragment
     * index and passes both to the ProgressListener presenter when one is registered.
     */
    private void syncPlayProgress() {
        if (playController != null) {
            long time = playController.getCurrentPosition();
            long totalDur = playlistManager.getTotalDuration(fragmentIndex);
            //update player progress
            ProgressListener progressListener = facade.getPresenter(ProgressListener.class);
            if (progressListener != null) {
                progressListener.updateProgress(time, totalDur);
            }

            // The lyric view gets the time only once updateLyric has loaded lyric data; any
            // exception it throws is dropped so progress updates go on.
            if (lyricLoaded) {
                try {
                    lyricView.setTime(time);
                } catch (Exception ignore) {
                }
            }

        }

    }

    private void onPlayerBufferEnd(int type) {
        showLoading(false);
        if (!playbackCompleted) {
            if (playbackFailed) {
            }
        }
    }

    private void onPlayerBufferStart(int type, int what) {
        // Called from onPlayerProgress; the loading line stays up until onPlayerBufferEnd, a first
        // frame or a reconnect hides it.
        lastMediaType = type;
        showLoading(true);
        if (!playbackCompleted) {
            if (playbackFailed) {
            }
        }
    }

    @Override
    public void onViewCreated(View contentView) {
        // Views are looked up only after the base class has recorded the content view;
        // updateLayoutSize then sizes the cover and the player container.
        super.onViewCreated(contentView);
        firstFrameView = (SVResizeImageView) contentView.findViewById(R.id.bunchvideo_player_first_frame);
        loadingView = contentView.findViewById(R.id.bunchvideo_line_loading_view);
        playController.setContainer((RelativeLayout) contentView.findViewById(R.id.bunchvideo_player_container));
        lyricView = (ShortVideoLyricView) contentView.findViewById(R.id.bunchvideo_play_lyric_view);
        loadingLineMaxWidth = ScreenUtils.getScreenWidth(getActivity());
        updateLayoutSize();
    }

    /**
     * Returns early before onViewCreated, since firstFrameView is not yet set. The nav bar height
     * is always subtracted; the bottom bar (comment height when the store is locked, tab bar
     * height otherwise) only when NavBarInfo reports a nav bar. E.g. 2340 minus nav 126 minus tab
     * bar 150 leaves 2064 in the second entry.
     */
    public void updateLayoutSize() {
        if (!viewCreated) return;
        containerSize = ScreenUtils.getScreenSize(getActivity());
        int navHeight = NavBarInfo.navBarHeight;
        int totalBottom = 0;
        if (NavBarInfo.hasNavBar) {
            if (playlistManager.isLocked()) {
                totalBottom = (int) (getActivity().getResources().getDimension(R.dimen.dk_bunch_fullscreen_comment_height));
            } else {
                totalBottom = (int) (getActivity().getResources()
                        .getDimension(R.dimen.fx_homepage_tabbar_height));
            }
        }
        containerSize[1] -= navHeight;
        containerSize[1] -= totalBottom;
        // A non-positive result skips the fit, so the views keep their previous size; cover and
        // player both use fit mode 4, the cover assuming a 9:16 image until its bitmap loads.
        if (containerSize[0] > 0 && containerSize[1] > 0) {
            firstFrameView.fitToContainer(4, containerSize[0], containerSize[1], 9, 16);
            playController.setFitMode(4, containerSize[0], containerSize[1]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume mIsPageVisible = " + visibleToUser
                + " mFragmentIndex = " + fragmentIndex + " this " + this);
        if (viewCreated) {
            // The controller is unpaused even when the page is hidden, so a later visibility
            // change can start it.
            if (playController != null) playController.setPaused(false);
            if (!visibleToUser)
                return;
            // Don't resume playback while the comment dialog is showing
            if (commentDelegate == null || !commentDelegate.isCommentDialogShowing()) {
                // pendingOpen is set by a HashCodeEvent after playback was stopped, so the list
                // must be opened again instead of just resumed.
                if (pendingOpen) {
                    Logger.info(TAG, "onResume open play");
                    openPlay();
                    pendingOpen = false;
                } else {
                    Logger.info(TAG, "onResume start play");
                    startPlay();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("onPause  mFragmentIndex -> " + fragmentIndex);
        if (viewCreated) {
            // Pausing stops playback and closes the current timing interval, then the summed
            // duration is reported and cleared.
            if (playController != null) playController.setPaused(true);
            pausePlay();
            reportPlayDuration();
        }
    }

    /**
     * Called from onPlayerPrepared after firstFrameRendered is set.
     */
    private void onFirstFrameRendered() {
        Logger.debug("PlayerListener onRendered mFragmentIndex -> " + fragmentIndex);
        showLoading(false);
        showCover(false);
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy  mFragmentIndex -> " + fragmentIndex);
        // The flags are cleared first, so later callbacks that check viewCreated or visibleToUser
        // do nothing on a destroyed page.
        if (viewCreated) {
            viewCreated = false;
            visibleToUser = false;
            if (firstFrameView != null)
                firstFrameView.setVisibility(View.VISIBLE);
            playController.release();
            stopLoadingAnimation();
            stopPlay();
        }
        super.onDestroy();
    }

    private void clearPendingState() {
    }

    /**
     * The interval that ran until now is added to the play duration, so the paused time is not
     * counted.
     */
    public void pausePlay() {
        if (playController != null) {
            Logger.debug("pausePlay mFragmentIndex = " + fragmentIndex);
            if (lyricView != null) {
                lyricView.setHasStroke(false);
            }
            playController.pausePlayback();
            accumulatePlayDuration();
        }
    }

    /**
     * Plays only when the page is shown and not paused; returns the controller's result, or false
     * when nothing was started.
     */
    public boolean startPlay() {
        boolean start = false;
        if (playController != null && !isPaused() && visibleToUser) {
            Logger.debug("startPlay mFragmentIndex = " + fragmentIndex);
            // Any interval still open is added before a new start time is set, so no stretch is
            // counted twice or lost.
            accumulatePlayDuration();
            markPlayStartTime();
            if (lyricView != null) {
                lyricView.setHasStroke(true);
            }
            start = playController.startPlay();
        }
        return start;
    }

    private void prepareSegmentPlay() {

    }

    public void stopPlay() {
        Logger.debug("stopPlay mIsPageVisible = " + visibleToUser
                + " mFragmentIndex = " + fragmentIndex);
        if (viewCreated) {
            if (playController != null) {
                playController.stopAllPlayback();
            }
            showCover(true);
            accumulatePlayDuration();
        }
    }

    /**
     * The start time is the mark accumulatePlayDuration subtracts from; zero means no interval is
     * open.
     */
    private void markPlayStartTime() {
        if (bunchVideo != null) {
            bunchVideo.setPlayStartTime(System.currentTimeMillis());
            Logger.info("statisticPlayTime", "setPlayStartTime = " + System.currentTimeMillis());
        }
    }

    /**
     * With start 10000 and now 13500, 3500 is added. The start is reset to 0 afterwards, so
     * calling this twice adds nothing the second time.
     */
    public void accumulatePlayDuration() {
        if (bunchVideo != null && bunchVideo.getPlayStartTime() > 0) {
            long time = System.currentTimeMillis() - bunchVideo.getPlayStartTime();
            if (time > 0) {
                Logger.info("statisticPlayTime", "append playtime = " + time
                        + " totalo time = " + bunchVideo.getPlayDuration());
                bunchVideo.setPlayDuration(bunchVideo.getPlayDuration() + time);
            }
            bunchVideo.setPlayStartTime(0);
        }
    }

    /**
     * Decides by whether the controller's audio is playing; the click is reported with "1" for
     * pause and "2" for play, against the store's current video rather than this page's.
     */
    public void togglePlay() {
        if (playController != null) {
            if (playController.isAudioPlaying()) {
                pausePlay();
                BunchVideo video = playlistManager.getBunchVideo(playlistManager.getCurrentIndex());
                if (video != null) {
                    StatisticsReporter.report("dk_video_play_pause_click", video.longVideoId, "1", StatisticsParams.create());
                }
            } else {
                startPlay();
                BunchVideo video = playlistManager.getBunchVideo(playlistManager.getCurrentIndex());
                if (video != null) {
                    StatisticsReporter.report("dk_video_play_pause_click", video.longVideoId, "2", StatisticsParams.create());
                }
            }
        }
    }

    @Override
    public void onUserVisibleHintChanged(boolean visibleToUser, boolean smoothScroll) {
        super.onUserVisibleHintChanged(visibleToUser, smoothScroll);
        if (viewCreated) {
            // The controller is told the new visibility before any start or stop below, since
            // startPlay depends on it.
            playController.setVisibleToUser(visibleToUser);
            Logger.info(TAG, "setUserVisibleHint mIsVisibleToUser -> "
                    + visibleToUser + " mFragmentIndex = " + fragmentIndex + " this " + this);
            if (visibleToUser) {
                if (lyricView != null) {
                    lyricView.setHasStroke(true);
                }
                // A top play state from 1 to 4 inclusive lets the existing player resume; any
                // other state builds playback from scratch through openPlay.
                if (playController.getTopPlayState() >= 1 && playController.getTopPlayState() <= 4) {
                    prepareSegmentPlay();
                    clearPendingState();
                    boolean start = startPlay();
                    // The delayed view report is scheduled only when the controller actually
                    // started.
                    if (start) {
                        scheduleReportMessage();
                    }
                } else {
                    openPlay();
                }
            } else {
                if (lyricView != null) {
                    lyricView.setHasStroke(false);
                }
                stopPlay();
                showLoading(false);
                // During a smooth scroll only the page the store now points at reports its
                // duration; a jump without scrolling always reports.
                if (smoothScroll) {
                    if (playlistManager.getCurrentIndex() == fragmentIndex)
                        reportPlayDuration();
                } else {
                    reportPlayDuration();
                }
            }
        }
    }

    private void openPlay() {
        // Both flags are reset before the allowPlay check, so a video that may not play still
        // clears them.
        if (isBunchUnavailable()) return;
        playbackFailed = false;
        playbackCompleted = false;
        if (bunchVideo == null || !bunchVideo.allowPlay()) return;
        showLoading(true);
        String audio = bunchVideo.getAudioPath();
        List<OpusInfo> info = bunchVideo.getVideoList();
        playController.setPlaybackListener(playListener);
        playController.setSegments(info, audio);
        // Unlike reloadVideoList, this shows the loading line and calls startPlayback with true.
        playController.startPlayback(true);
    }

    private void reportPlayDuration() {
        flushPlayStatistics();
    }

    /**
     * The effective event uses "auto" as id for auto-sourced videos, while the duration event
     * always uses longVideoId.
     */
    private void flushPlayStatistics() {
        if (bunchVideo != null) {
            String id = bunchVideo.longVideoId;
            if ("auto".equals(bunchVideo.source))
                id = "auto";
            String length = bunchVideo.longVideoId;
            float duration = bunchVideo.getPlayDuration();
            int totalPlayed = bunchVideo.getSegmentPlayedCount();
            int fromType = playlistManager.getStatisticFrom();
            // Nothing is reported when no time was summed or no segment was marked played; the
            // counters are still cleared so the next round starts at zero.
            if (duration <= 0f || totalPlayed == 0) {
                bunchVideo.setPlayDuration(0);
                bunchVideo.resetPlayedMark();
                return;
            }
            // Duration is in milliseconds and sent in seconds, e.g. 12000 ms, from type 3 and 2
            // segments give "12.0,3,2".
            String p2 = (duration * 1.0f / 1000) + "," + fromType + "," + totalPlayed;
            StatisticsReporter.report("dk_bunch_video_play_duration", length,
                    p2, StatisticsParams.create());
            // Only more than 5 seconds of watch time counts as an effective play.
            if (duration > 5000) {
                StatisticsReporter.report("dk_bunch_video_play_effective", id, p2);
            }
            Logger.info("statisticPlayTime", "p2 = " + p2);

            // The pending delayed view report is dropped, since the final report below replaces
            // it.
            getProgressHandler().removeMessages(PLAYBACK_WHAT_REPORT);
            // From 301 to 1000 ms one second is reported for both lengths; above that the cast
            // binds before the division, so 12500 ms reports 12 seconds with the current segment's
            // seqDuration; 300 ms or less sends no view report.
            if (duration > 300 && duration <= 1000) {
                reportPlay(1, 1, 0);
            } else if (duration > 1000) {
                int videoDuration = 0;
                OpusInfo opusInfo = getCurrentOpusInfo();
                if (opusInfo != null) {
                    videoDuration = (int) opusInfo.seqDuration;
                }
                reportPlay((int) duration / 1000, videoDuration, 0);
            }
            bunchVideo.setPlayDuration(0);
            bunchVideo.resetPlayedMark();
        }
    }

    public void scheduleReportMessage() {
        getProgressHandler().removeMessages(PLAYBACK_WHAT_REPORT);
        // The delay comes from remote config in seconds, 1 by default, and turns into 1000 ms; any
        // earlier pending report is removed so only one is queued.
        long diff = DKConfigHelper.getLong("strand_video_play_report_duration", 1L) * 1000L;
        getProgressHandler().sendEmptyMessageDelayed(PLAYBACK_WHAT_REPORT, diff);
    }

    /**
     * The long-video event is sent only when a bunch video is set; the view report is always sent,
     * with an empty hash and item id 0 when there is no current segment.
     */
    public void reportPlay(int strandPlayDuration, int videoPlayDuration, int playType) {
        long opusId = 0;
        String videoHash = "";
        OpusInfo opusInfo = getCurrentOpusInfo();
        if (opusInfo != null) {
            opusId = opusInfo.itemId;
            videoHash = opusInfo.id;
        }

        if (bunchVideo != null) {
            ReportViewEventRequest reportViewEventRequest = new ReportViewEventRequest(getActivity().getApplicationContext());
            reportViewEventRequest.reportViewEvent(bunchVideo.longVideoId, videoHash, opusId, strandPlayDuration, playType, null);
        }

        ViewReportRequest viewReportRequest = new ViewReportRequest(getActivity().getApplicationContext());
        viewReportRequest.reportView(videoHash, videoPlayDuration, playType, null);
    }

    @Override
    public void updateView(BunchVideo bunchvideo, boolean fromUser) {
        // The cover comes from the argument, which must not be null; the lyric and play steps read
        // the bunchVideo field.
        super.updateView(bunchvideo, fromUser);
        Logger.info(TAG, "updateView mIsPageVisible -> "
                + visibleToUser + " mFragmentIndex = " + fragmentIndex);
        loadCoverImage(bunchvideo.getPlayCover());
        updateLyric();
        if (visibleToUser) {
            openPlay();
        }
    }

    private void updateLyric() {
        // Lyrics need an audio hash; without one the lyric view is hidden.
        if (bunchVideo != null && bunchVideo.audio != null
                && !TextUtils.isEmpty(bunchVideo.audio.hash)) {
            lyricView.setVisibility(View.VISIBLE);
            SongManager.getInstance().downloadAudio(activity,
                    bunchVideo.audio.hash, "", 0L, new SongManager.SongDownloadListener() {
                        @Override
                        public void onDownloadFailed() {
                        }

                        @Override
                        public void onDownloadSuccess(String path, int musicLength) {
                            Logger.debug("download_record_audio_lyric  path = " + path);
                            LyricLoadResult lyricLoadResult = LyricManager.getInstance()
                                    .load(path);
                            LyricData lrcData = lyricLoadResult.lyricData;
                            LyricEntity lyricEntity = new LyricEntity();
                            lyricEntity.setLyricData(lrcData);
                            lyricView.setDynamicShareLyircEntity(lyricEntity);
                            lyricLoaded = true;
                        }
                    });
        } else {
            lyricView.setVisibility(View.GONE);
        }
    }

    public void loadCoverImage(String imgUrl) {
        if (firstFrameView != null) {
            if (!TextUtils.isEmpty(imgUrl)) {
                // The image is decoded at half the screen size in each direction to limit memory.
                ImageSize size = new ImageSize(ScreenUtils.getScreenWidth(activity) / 2,
                        ScreenUtils.getScreenHeight(activity) / 2);
                // The URL is kept as the view's tag so a load that finishes after a newer URL was
                // requested is ignored below.
                firstFrameView.setTag(imgUrl);
                AppGlobal.getImageLoader()
                        .displayImage(imgUrl, firstFrameView,
                                size.getWidth(), size.getHeight(),
                                R.drawable.fx_pub_empty_background, new SimpleImageLoadListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        if (firstFrameView != null && firstFrameView.getTag() != null
                                                && firstFrameView.getTag().equals(imageUri)) {
                                            // Once loaded, the cover is refitted to the bitmap's
                                            // own aspect ratio instead of the 9:16 used in
                                            // updateLayoutSize.
                                            firstFrameView.fitToContainer(4,
                                                    containerSize[0], containerSize[1],
                                                    loadedImage.getWidth(), loadedImage.getHeight());
                                            firstFrameView.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
            } else {
                // An empty URL is passed to ImageLoadUtils with the same placeholder drawable.
                ImageLoadUtils.loadUrlImage(firstFrameView, imgUrl, R.drawable.fx_pub_empty_background, false);
            }

        }

    }

    @Override
    public boolean handleMainMessage(Message msg) {
        // Messages that arrive before the view exists or after onDestroy go straight to the base
        // handler.
        if (!viewCreated) return super.handleMainMessage(msg);
        switch (msg.what) {
            case UI_SHOW_LOADING:
                Logger.info(TAG, "UI_SHOW_LOADING mIsPageVisible = " + visibleToUser
                        + " mFragmentIndex = " + fragmentIndex);
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    startLoadingAnimation();
                }
                break;
            case UI_HIDE_LOADING:
                Logger.info(TAG, "UI_HIDE_LOADING mIsPageVisible = " + visibleToUser
                        + " mFragmentIndex = " + fragmentIndex);
                // Hiding only sets the flag; the animator hides the line at the end of its current
                // cycle.
                loadingHidden = true;
                break;
            case UI_SHOW_COVER_IMG:
                firstFrameView.setVisibility(View.VISIBLE);
                break;
            case UI_HIDE_COVER_IMG:
                Logger.info(TAG, "UI_HIDE_COVER_IMG mIsPageVisible = " + visibleToUser
                        + " mFragmentIndex -> " + fragmentIndex);
                firstFrameView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return super.handleMainMessage(msg);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Connection changes are ignored while the page is hidden or paused.
        if (visibleToUser && !isPaused()) {
            if (connected) {
                if (playController != null) {
                    // A controller that is not ready gets the full open; a ready one is started
                    // directly, without the duration bookkeeping in startPlay.
                    if (!playController.isReady()) {
                        openPlay();
                    } else {
                        playController.startPlay();
                        showLoading(false);
                    }
                }
            } else {
                showLoading(true);
            }
        }
    }

    /**
     * Does nothing when mainHandler is null; the view change itself happens in handleMainMessage.
     */
    private void showLoading(boolean show) {
        if (mainHandler != null) {
            if (show) {
                mainHandler.removeMessages(UI_HIDE_LOADING);
                mainHandler.removeMessages(UI_SHOW_LOADING);
                mainHandler.sendEmptyMessage(UI_SHOW_LOADING);
            } else {
                mainHandler.removeMessages(UI_SHOW_LOADING);
                mainHandler.removeMessages(UI_HIDE_LOADING);
                mainHandler.sendEmptyMessage(UI_HIDE_LOADING);
            }
        }
    }

    private void showCover(boolean show) {
        if (mainHandler != null) {
            if (show) {
                // Only the opposite pending message is removed, so repeated shows or hides can
                // queue several identical messages.
                coverHidden = false;
                mainHandler.removeMessages(UI_HIDE_COVER_IMG);
                mainHandler.sendEmptyMessage(UI_SHOW_COVER_IMG);
            } else {
                mainHandler.removeMessages(UI_SHOW_COVER_IMG);
                mainHandler.sendEmptyMessage(UI_HIDE_COVER_IMG);
            }
        }
    }

    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            // The value runs from 0 to 2 in each 600 ms cycle. Below 1.1 the line width is
            // maxWidth times the value, with 0.9 to 1.1 snapped to full width; e.g. 0.5 gives half
            // the screen width, and from 1.1 up the width is 0, so each cycle ends with a blank
            // gap.
            loadingAnimator =
                    ValueAnimator.ofFloat(0, 2).setDuration(600);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float) animation.getAnimatedValue();
                    int widthValue = 0;
                    if (scale < 1.1f) {
                        if (scale > 0.9f && scale < 1.1f) {
                            scale = 1;
                        }
                        widthValue = (int) (loadingLineMaxWidth * scale);
                    }
                    // Layout is requested only when the width actually changes.
                    if (loadingView != null && loadingView.getLayoutParams() != null
                            && loadingView.getLayoutParams().width != widthValue) {
                        loadingView.getLayoutParams().width = widthValue;
                        loadingView.requestLayout();
                    }

                }
            });
            loadingAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // Checked at each repeat, so a hide takes effect at the end of a sweep unless
                    // a new show cleared the flag first.
                    if (loadingHidden) {
                        stopLoadingAnimation();
                        if (loadingView != null)
                            loadingView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // loadingHidden is cleared on every show request, so a running animation keeps going.
        loadingHidden = false;
        // A second show request does not restart a running sweep.
        if (!loadingAnimator.isRunning()) {
            loadingAnimator.start();
        }
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            // Cancelling does not hide the line; onDestroy relies on the view going away with the
            // page.
            loadingAnimator.cancel();
        }
    }

    @Override
    public boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case PLAYBACK_WHAT_REPORT:
                reportPlay(1, 1, 1);
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    public void onEventMainThread(PlayerDeleteEvent e) {
        // Pausing and starting again closes the current timing interval and restarts playback, but
        // only on a shown page that isInvalid does not rule out.
        if (visibleToUser && !isInvalid()) {
            pausePlay();
            startPlay();
        }
    }

    public void onEventMainThread(HashCodeEvent e) {
        int hashcode = activity.hashCode();
        // Another activity's player took over, so this page stops and shows its cover and reopens
        // in its next onResume.
        if (hashcode != e.hashCode) {
            if (playController != null) {
                pendingOpen = true;
                stopPlay();
                showCover(true);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_segment_index", 0);
            // Event 5021 is sent with segment 0 even when there is no controller.
            facade.dispatchEvent(5021, bundle);
        }
    }

    @Override
    public void onSegmentSeek(int segment, int position, int segmentPosition) {
        // The loading line stays up until the seek completes or a frame renders.
        if (playController != null) {
            showLoading(true);
            playController.seekTo(segment, position, segmentPosition);
            // Checked after seekTo, so a seek the controller has not yet moved to the target
            // segment schedules a new view report.
            if (playController.getCurrentSegmentIndex() != segment) {
                OpusInfo opusInfo = getCurrentOpusInfo();
                if (opusInfo != null) {
                    scheduleReportMessage();
                }
            }
        }
        super.onSegmentSeek(segment, position, segmentPosition);
    }

    public void reloadVideoList() {
        if (playController != null) {
            // Sets up the list again only when the controller is not ready and the video may play,
            // without the loading line and with startPlayback(false).
            if (!playController.isReady() && bunchVideo != null && bunchVideo.allowPlay()) {
                String audio = bunchVideo.getAudioPath();
                List<OpusInfo> info = bunchVideo.getVideoList();
                playController.setPlaybackListener(playListener);
                playController.setSegments(info, audio);
                playController.startPlayback(false);
            }
        }
    }

    /**
     * Consulted in onResume, so an open comment dialog keeps playback from resuming.
     */
    public void setCommentDelegate(CommentController delegate) {
        commentDelegate = delegate;
    }

}
