/*
 * Drives a montage preview page: it wires the player view, seek bar, play button, a horizontal
 * timeline of video segments and a parallel number strip, and keeps them in step with playback and
 * with the presenter's current index. setPresenter (or bindPresenter) must run before attachView,
 * because attachView reads the session it caches and loadSession does nothing when that session is
 * null. Player callbacks move the seek bar, the time texts and the selected timeline item, and
 * each timeline scroll is copied onto the number strip. Replace requests go through a confirmation
 * dialog only for PGC-used segments. Two delayed guide tips are gated by stored flags that are
 * cleared once a tip is shown.
 */
package com.zaltatro.svmontage.preview.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.widget.SMPlayerView;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.preview.PreviewContract;
import com.zaltatro.svmontage.preview.timeline.VideoNumAdapter;
import com.zaltatro.svmontage.preview.timeline.VideoTrackAdapter;

/**
 * View side of the preview contract; the presenter owns the current index and the session, and
 * this class copies them into its views.
 */
public class PreviewFragment extends BaseLifecycle implements PreviewContract.PreviewViewContract {
// ---------------------------------------- UI views
    // 引导提示
    private TipPopup tipsHelper;

    /**
     * 数字序列, 横向滚动
     */
    private RecyclerView numberRecyclerView;

    /**
     * 播放控制与时间戳
     */
    private ImageView playButton;
    /**
     * Shows the current playback position, rewritten on every progress callback.
     */
    private TextView startTimeText;
    /**
     * Shows the playable duration; reset to zero by refreshSession until onPrepared sets it.
     */
    private TextView endTimeText;
    /**
     * Progress and max are both in milliseconds, so a progress value can be passed straight to
     * seekTo.
     */
    private SeekBar progressSeekBar;
    private View replaceButton;

    /**
     * 时间轴, 横向滚动
     */
    private RecyclerView timelineRecyclerView;

    /**
     * 视频显示窗口
     */
    private SMPlayerView playerView;
// ---------------------------------------- adapters and managers
    private LinearLayoutManager numberLayoutManager;
    /**
     * Timeline layout manager, also used by swapTipsTask to find visible items.
     */
    private ScrollSpeedLinearLayoutManger layoutManager;
    private VideoNumAdapter numberAdapter;
    /**
     * Timeline adapter; its selected position is kept equal to the presenter's current index.
     */
    private VideoTrackAdapter segmentAdapter;
// ---------------------------------------- state variables
    /**
     * 用于标志是否正在拖动进度条
     */
    private boolean isSeeking = false;

    /**
     * 记录时间轴的滚动scrollX
     */
    private int scrollX = 0;

    /**
     * 当前播放的时间戳(毫秒)
     */
    private int playMsec = 0;

    /**
     * 时间轴的滚动状态
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

// ---------------------------------------- raw data
    private PreviewContract.PreviewPresenterContract presenter;
    /**
     * Cached from the presenter in setPresenter; everything that reads segments goes through it.
     */
    private SMLvSession session;
    /**
     * Built lazily on the first PGC replace and reused after that; dismissed in onDestroy.
     */
    private Dialog confirmDialog;
    /**
     * The dialog's confirm callback is built once, so it reads this field rather than a captured
     * runnable; each new confirmation overwrites it.
     */
    private Runnable pendingReplace;

    /**
     * Any object that is not a presenter contract makes the cast throw ClassCastException.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((PreviewContract.PreviewPresenterContract) presenter);
    }

    public PreviewFragment(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

         // Runs before any view lookup; it reads session, which is only set if the presenter was
         // bound first.
         StatisticsReporter.report("dk_lv_preview_page_show", StatisticsParams.create(), "",
                 StatsReporter.buildPgcUsedParams(SMLvSession.getPGCUsedCount(session)));

        numberRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_num);

        playButton = (ImageView) rootView.findViewById(R.id.sm_play_btn);
        startTimeText = (TextView) rootView.findViewById(R.id.sm_play_start_ms);
        endTimeText = (TextView) rootView.findViewById(R.id.sm_play_end_ms);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.sm_play_seekbar);
        replaceButton = rootView.findViewById(R.id.sm_replace_btn);

        timelineRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        playerView = (SMPlayerView) rootView.findViewById(R.id.sm_play_view);

        // play / pause toggle
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is refreshed here from isPlaying and again whenever onPlayStateChanged
                // fires.
                playerView.togglePlayback();
                updatePlayButton();
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean userChanged = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userChanged = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set, onProgress leaves the thumb alone so playback does not
                // pull it away from the user's finger.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                StatisticsReporter.report("dk_lv_preview_seek_tracker_move", "", "",
                        StatsReporter.buildPgcUsedParams(SMLvSession.getPGCUsedCount(session)));

                isSeeking = false;
                int progress = seekBar.getProgress();
                // Seeks only once the drag ends, not on every onProgressChanged.
                playerView.seekTo(progress);
            }
        });

        // replace button
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The replace button always targets the segment at the presenter's current index.
                final int pos = presenter.getCurrentIndex();

                final AudioSegementEntity segementEntity = session.getVideoByIndex(pos);
                // A missing entity counts as not PGC, so its replacement runs with no
                // confirmation.
                final boolean isPgc = segementEntity != null && segementEntity.isPGCUsed();

                confirmReplace(isPgc, new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the current index when it runs, so if playback moved on while
                        // the dialog was open, the newer index is used; this path passes 1 where
                        // the double-click path passes 2.
                        presenter.onItemMoved(presenter.getCurrentIndex(), 1);
                    }
                });

                // Reported on every click, whether the replacement then runs, waits for the dialog
                // or is cancelled.
                StatisticsReporter.report("dk_lv_preview_item_video_replace_double_click", "", "",
                        StatsReporter.buildPgcUsedParamsByFlag(isPgc));
            }
        });

        playerView.setOnSMPlayController(new SMPlayerView.SMPlayController() {
            @Override
            public void onProgress(SMPlayerView playerView, int msec) {
                if (!isSeeking) {
                    progressSeekBar.setProgress(msec);
                }
                startTimeText.setText(DateTimeUtil.formatDuration(msec, false));
                // Example: when playback crosses from segment 2 into segment 3, the player reports
                // 3, the presenter and the highlight move to 3, and the timeline scrolls to it if
                // idle.
                int index = PreviewFragment.this.playerView.getCurIndex();
                playMsec = msec;
                if (presenter.getCurrentIndex() != index) {
                    presenter.setCurrentIndex(index);
                    segmentAdapter.setSelectedPosition(index);

                    // only follow playback while the timeline is idle
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Skipping this during a drag or fling keeps playback from fighting the
                        // user's scroll.
                        timelineRecyclerView.smoothScrollToPosition(index);
                    }
                }
            }

            @Override
            public void onPlayStateChanged(SMPlayerView playerView, boolean isPlaying) {
                updatePlayButton();
            }

            @Override
            public void onPrepared(SMPlayerView playerView) {
                // Max and secondary progress both take the playable duration, so the secondary
                // track is full and progress maps one to one onto milliseconds.
                int duration = PreviewFragment.this.playerView.getCanPlayDuration();
                progressSeekBar.setMax(duration);
                progressSeekBar.setSecondaryProgress(duration);

                endTimeText.setText(DateTimeUtil.formatDuration(duration, false));
            }
        });

        // track the timeline's scroll state and offset
        timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read by onProgress to decide whether the timeline may follow playback.
                scrollState = newState;
                if (Logger.enabled) {
                    Logger.log("state: " + newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A running sum of dx since attach; refreshSession does not reset it.
                scrollX += dx;
                if (Logger.enabled) {
                    Logger.log("onScrolled: mScrollX=" + scrollX);
                }
            }
        });

        // keep the sliding page from intercepting the timeline's horizontal scroll
        Activity parentActivity = getActivity();
        // Only sliding activities get the exclusion; any other host is left as is.
        if (parentActivity instanceof AbsSlideFragmentActivity) {
            AbsSlideFragmentActivity slideFragmentActivity = (AbsSlideFragmentActivity) parentActivity;
            slideFragmentActivity.addSlidingIgnoredView(timelineRecyclerView);
        }

        /////////////////////////////////////////// Number RecyclerView
        /////////////////////////////////////////////////////////////////////
        // 用于设置横向排列thumbnails下面的数字
        numberAdapter = new VideoNumAdapter();
        numberRecyclerView.setAdapter(numberAdapter);
        numberLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL,
                false);
        numberRecyclerView.setLayoutManager(numberLayoutManager);

        // scroll this RecyclerView while the timeline RecyclerView is scrolled
        timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The same dx moves the number strip in step with the timeline; the strip has no
                // listener of its own, so scrolling it directly does not move the timeline.
                if (numberRecyclerView != null) {
                    numberRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        /////////////////////////////////////////// Time Line TrackRecyclerView
        /////////////////////////////////////////////////////////////////////
        // 用于设置选择数字对应的视频
        segmentAdapter = new VideoTrackAdapter();
        layoutManager = new ScrollSpeedLinearLayoutManger(activity);
        layoutManager.setScrollSpeed(0.35f);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setItemPrefetchEnabled(true);
        timelineRecyclerView.setLayoutManager(layoutManager);
        timelineRecyclerView.setAdapter(segmentAdapter);

        // ItemClick/ItemAdapter
        segmentAdapter.setOnItemClickListener(new VideoTrackAdapter.DoubleClickListener() {

            @Override
            public void onItemDoubleClick(View view, final int pos) {

                // The PGC flag comes from the current segment, not from the double-clicked
                // position.
                final AudioSegementEntity segementEntity = session.getVideoByIndex(presenter.getCurrentIndex());
                final boolean isPgc = segementEntity != null && segementEntity.isPGCUsed();

                // Only a double-click on the selected item replaces it; a double-click elsewhere
                // is just reported.
                if (presenter.getCurrentIndex() == pos) {
                    confirmReplace(isPgc, new Runnable() {
                        @Override
                        public void run() {
                            presenter.onItemMoved(presenter.getCurrentIndex(), 2);
                        }
                    });
                }

                StatisticsReporter.report("dk_lv_preview_item_video_replace_double_click", "", "",
                        StatsReporter.buildPgcUsedParamsByFlag(isPgc));
            }

            @Override
            public void onItemClick(View view, int pos) {
                AudioSegementEntity videoByIndex = session.getVideoByIndex(pos);
                // Clicking the selected item or an index with no entity changes nothing, but the
                // click is still reported.
                if (presenter.getCurrentIndex() != pos &&
                        videoByIndex != null) {
                    presenter.setCurrentIndex(pos);
                    segmentAdapter.setSelectedPosition(pos);
                    // The presenter and the highlight are updated before the seek, so onProgress
                    // re-syncs them only if the player reports some other index.
                    playerView.seekTo(videoByIndex.getStart());
                }

                StatisticsReporter.report("dk_lv_preview_item_video_click", "", "",
                        StatsReporter.buildPgcUsedParamsByFlag(videoByIndex != null && videoByIndex.isPGCUsed()));
            }
        });

        loadSession();
    }

    /**
     * Stamps each entity with its list index before the adapters get the list, then refreshes the
     * views and schedules both tips; with a null session none of this runs.
     */
    private void loadSession() {
        if (session != null) {
            for (int i=0; i<session.mVideoList.size(); i++) {
                AudioSegementEntity entity = session.mVideoList.get(i);
                entity.position = i;
            }
            refreshSession();

            scheduleTips();
            scheduleSwapTips();
        }
    }

    /**
     * Both adapters are given the same session list, and the selection starts from the player's
     * index after it takes the session.
     */
    private void refreshSession() {
        segmentAdapter.setData(session.mVideoList);
        numberAdapter.setData(session.mVideoList);

        // 将session传输给播放器播放
        playerView.setSession(session);

        // 重置时间显示
        endTimeText.setText(DateTimeUtil.formatDuration(0L, false));
        startTimeText.setText(DateTimeUtil.formatDuration(0L, false));

        int curIndex = playerView.getCurIndex();
        presenter.setCurrentIndex(curIndex);
        segmentAdapter.setSelectedPosition(curIndex);
    }

    /**
     * Chooses the stop icon while playing and the play icon otherwise.
     */
    private void updatePlayButton() {
        boolean isPlaying = playerView.isPlaying();
        int resId = isPlaying ? R.drawable.dk_edit_icon_stop :
                R.drawable.dk_edit_icon_play;
        playButton.setImageResource(resId);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTips();
        cancelSwapTips();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }


    private void scheduleSwapTips() {
        // The flag defaults to true when unset, so the swap tip is scheduled until it has once
        // been shown; Logger.alwaysShow forces it on.
        boolean hasShow = (boolean) SpUtils.get(getActivity(), ":svmontage_swap_tips_flag", true);
        hasShow |= Logger.alwaysShow;
        if (timelineRecyclerView != null && hasShow) {
            // delay to show tips
            timelineRecyclerView.postDelayed(swapTipsTask, 20000);
        }
    }

    private void scheduleTips() {
        // Same flag scheme as the swap tip, but posted after 500 ms rather than 20000 ms.
        boolean hasShow = (boolean) SpUtils.get(getActivity(), ":svmontage_tips_flag", true);
        if (timelineRecyclerView != null && hasShow) {
            // delay to show tips
            timelineRecyclerView.postDelayed(showTipsTask, 500);
        }
    }

    private void cancelSwapTips() {
        // Both cancel methods clear the shared tipsHelper, so either one closes whichever popup is
        // open.
        if (timelineRecyclerView != null) {
            timelineRecyclerView.removeCallbacks(this.swapTipsTask);
        }
        if (tipsHelper != null) {
            tipsHelper.cancelTip();
            tipsHelper = null;
        }
    }

    private void cancelTips() {
        if (timelineRecyclerView != null) {
            timelineRecyclerView.removeCallbacks(this.showTipsTask);
        }
        if (tipsHelper != null) {
            tipsHelper.cancelTip();
            tipsHelper = null;
        }
    }

    /**
     * Anchors on the timeline's first laid-out child; the flag is cleared only when such a child
     * exists, so a run with none leaves the tip pending for the next load.
     */
    private Runnable showTipsTask = new Runnable() {
        @Override
        public void run() {
            if (attached) {

                View itemView = timelineRecyclerView.getChildAt(0);
                if (itemView != null) {
                    // An existing popup is kept, so a repeat run does not stack a second one.
                    if (tipsHelper == null) {
                        tipsHelper = new TipPopup();
                        tipsHelper.showGuideTip(itemView, " 双击可替换视频 ", 1500);
                    }

                    SpUtils.put(getActivity(), ":svmontage_tips_flag", false);
                }
            }
        }
    };

    /**
     * Runs 20 s after load; it first cancels the double-click tip and its popup, then points at
     * the selected item, or at the first fully visible item when the selected one is mostly off
     * screen.
     */
    private Runnable swapTipsTask = new Runnable() {
        @Override
        public void run() {
            // cancel last
            cancelTips();

            if (attached) {
                // Computed before the visibility check so it can serve as the fallback anchor.
                int itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                View itemView = layoutManager.findViewByPosition(presenter.getCurrentIndex());
                boolean visible = ViewUtils.isMostlyVisibleHorizontally(itemView);
                if (!visible) {
                    // 当前选中项不可见
                    VideoTrackAdapter.VideoItemHolder holder =
                            (VideoTrackAdapter.VideoItemHolder) timelineRecyclerView.findViewHolderForAdapterPosition(itemPosition);
                    // With no holder at that position, itemView stays as the selected item's view,
                    // which may be null, in which case no tip is shown.
                    if (holder != null) {
                        itemView = holder.itemView;
                    }
                }

                if (itemView != null) {
                    tipsHelper = new TipPopup();
                    tipsHelper.showGuideTip(itemView, " 长按拖动可调序 ", 1500);

                    // The swap flag is cleared only when a popup was actually anchored.
                    SpUtils.put(getActivity(), ":svmontage_swap_tips_flag", false);
                }

            }
        }
    };


    /**
     * @see com.zaltatro.svmontage.preview.PreviewContract.PreviewViewContract#onMessage(Message)
     */
    @Override
    public boolean onMessage(Message message) {
        // Message 100 redraws the current timeline item and refreshes playback; message 102 drops
        // the swap tip; every message returns false.
        switch (message.what) {
            case 100:

                // 刷新当前选中的视频
                segmentAdapter.refreshItem(presenter.getCurrentIndex());
                playerView.refreshPlayback();

                break;

            case 102:
                cancelSwapTips();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onAction() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isPageActive() {
        return isInvalid();
    }

    /**
     * Caches the presenter's session; calling this after attachView does not reload the views.
     */
    public void setPresenter(PreviewContract.PreviewPresenterContract presenter) {
        this.presenter = presenter;
        session = this.presenter.getLvSession();
    }

    // ---------------------------------------- Methods(工具方法)

    private void confirmReplace(boolean isPgcUsed, final Runnable replace) {
        // PGC segments need confirmation; the action runs only from the dialog's confirm button.
        if (isPgcUsed) {
            // While the dialog is showing, a new request is dropped and pendingReplace keeps the
            // earlier action.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                pendingReplace = replace;

                if (confirmDialog == null) {
                    confirmDialog = DialogUtils.showDialog(getActivity(), null, "推荐的素材更加匹配音乐风格，确定要替换吗？", "我再想想", "删除", new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancelClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(DialogInterface dialog) {
                            // The dialog is dismissed before the action runs, so the action never
                            // runs under an open dialog.
                            dialog.dismiss();
                            if (pendingReplace != null) {
                                pendingReplace.run();
                            }
                        }
                    });

                } else if (!confirmDialog.isShowing()) {
                    // Reuses the existing dialog, which now runs the newly stored pendingReplace.
                    confirmDialog.show();
                }
            }
        } else {
            // Non-PGC segments are replaced at once, with no dialog.
            if (replace != null) {
                replace.run();
            }
        }
    }
}
