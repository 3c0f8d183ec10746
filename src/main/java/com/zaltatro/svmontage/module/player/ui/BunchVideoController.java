/*
 * Drives the on-screen controls of a paged bunch-video player. Once the host view exists, it binds
 * the play/pause, previous, next and seek controls and a dismissible guide tip, and turns taps and
 * drags into facade messages. Playback state comes back through the PlaybackCallback methods,
 * which refresh the time labels, the seek bar and the play icon. Seek bar progress is treated as a
 * percent of the current item's total duration. onViewClick must run before onProgressUpdate,
 * onPlaybackStart or onPlaybackEnd, because those use the views without null checks.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.ProgressListener;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

public class BunchVideoController implements View.OnClickListener, PlaybackCallback {
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private View previewMusicButton;
    private View nextMusicButton;

    private View guideTipLayout;
    private View guideTipCloseButton;

    private View controlLayout;

    private ProgressListener presenter;
    private Facade facade;
    private BunchVideoStore playerManager;
    private Context context;

    /**
     * True from the start to the end of a touch drag. While it is set, onProgressUpdate leaves the
     * bar and position label alone, and onProgressChanged shows the drag target instead.
     */
    private boolean userSeeking = false;
    /**
     * Read once from preferences, defaulting to true. It decides whether the guide tip is shown
     * when the views are bound.
     */
    private boolean showBunchTip = false;

    public BunchVideoController(ProgressListener presenter, Facade facade) {
        this.presenter = presenter;
        this.facade = facade;
        playerManager = facade.getModule(BunchVideoStore.class);
        context = facade.getContext();
        showBunchTip = PreferenceUtil.getBoolean("preference_show_bunch_tip", true);
    }

    @Override
    public void onViewClick(View parentView) {
        // Looks up every control under parentView, wires the listeners and sets the initial layout
        // and label.
        controlLayout = parentView.findViewById(R.id.bunchvideo_control_layout);
        playPauseButton = (ImageView) parentView.findViewById(R.id.bunchvideo_play_or_pauae_btn);
        previewMusicButton = parentView.findViewById(R.id.bunchvideo_swip_preview_music_btn);
        nextMusicButton = parentView.findViewById(R.id.bunchvideo_swip_next_music_btn);

        positionText = (TextView) parentView.findViewById(R.id.banchvideo_play_position);
        durationText = (TextView) parentView.findViewById(R.id.banchvideo_play_duration);
        seekBar = (SeekBar) parentView.findViewById(R.id.banchvideo_play_seekbar);
        // The seek bar is added to the sliding-ignored views only when the facade's context is a
        // BaseActivity.
        if (facade.getContext() instanceof BaseActivity) {
            ((BaseActivity) facade.getContext()).addSlidingIgnoredView(seekBar);
        }

        playPauseButton.setOnClickListener(this);
        previewMusicButton.setOnClickListener(this);
        nextMusicButton.setOnClickListener(this);

        guideTipLayout = parentView.findViewById(R.id.bunchvideo_kugou_guide_tip);
        guideTipCloseButton = parentView.findViewById(R.id.bunchvideo_kugou_guide_tip_close);
        guideTipCloseButton.setOnClickListener(this);
        guideTipLayout.setVisibility(showBunchTip ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideTipLayout.getLayoutParams();
        // Places the tip at status bar height plus 55dp. The cast requires the tip's layout params
        // to be RelativeLayout params.
        lp.topMargin = ScreenUtils.getStatusBarHeight(facade.getContext()) + ScreenUtils.dip2px(facade.getContext(), 55.0F);
        guideTipLayout.setLayoutParams(lp);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int curPlayIndex = playerManager.getCurrentPlayIndex();
                int progress = seekBar.getProgress();
                int curTotalDuration = playerManager.getTotalDuration(curPlayIndex);
                // Converts percent to milliseconds. For example, a 90000 ms total at progress 40
                // gives 90000 * 0.4 = 36000 ms.
                int totalSeekPosition = (int) (curTotalDuration * (progress * 1f / 100));
                // A result of -1 means no segment holds that position. In that case no seek
                // message is sent and no event is reported.
                int segmentIndex = playerManager.getSegmentIndex(curPlayIndex, totalSeekPosition);
                if (segmentIndex > -1) {
                    // Offset inside the found segment, sent with the overall position so the
                    // receiver has both.
                    int segmentSeekPosition = playerManager.getSegmentSeekPosition(curPlayIndex, segmentIndex, totalSeekPosition);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_segment_index", segmentIndex);
                    bundle.putInt("extra_key_total_seek_position", totalSeekPosition);
                    bundle.putInt("extra_key_segment_seek_position", segmentSeekPosition);
                    facade.sendMessage(5019, bundle);
                    BunchVideo bunchVideo = playerManager.getBunchVideo(playerManager.getCurrentPlayIndex());
                    if (bunchVideo != null) {
                        StatisticsReporter.onEvent("dk_video_drag_progress",
                                bunchVideo.longVideoId, StatisticsParams.getExtraParams());
                    }
                }
                // Cleared whether or not a segment was found, so progress updates drive the bar
                // again.
                userSeeking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
                BunchVideo bunchVideo = playerManager.getBunchVideo(playerManager.getCurrentPlayIndex());
                if (bunchVideo != null) {
                    StatisticsReporter.onEvent("dk_video_drag_progess",
                            bunchVideo.longVideoId);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a user drag updates the label here. The setProgress call in
                // onProgressUpdate runs while userSeeking is false, so it is skipped.
                if (userSeeking) {
                    int totalDuration = playerManager.getTotalDuration(playerManager.getCurrentPlayIndex());
                    // For example, progress 25 of 120000 ms gives 30000 ms, shown as "00:30".
                    long playPositionMs = (long) (progress * 1.0f / 100 * totalDuration);
                    positionText.setText(formatTime(playPositionMs));
                }
            }
        });

        // In full screen, the padding is the comment height when fullscreen comments are enabled,
        // otherwise 0. Outside full screen it is the tab bar height.
        int bottomPadding = 0;
        if (playerManager.isFullScreenMode()) {
            if (com.zaltatro.fanxing.common.config.AppConfig.fullscreenCommentEnabled) {
                bottomPadding = (int) context.getResources().getDimension(R.dimen.dk_bunch_fullscreen_comment_height);
            }
        } else {
            bottomPadding = (int) context.getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
        }
        ViewUtils.setPadding(controlLayout, 0, 0, 0, bottomPadding);

        positionText.setText(formatTime(0L));
    }

    @Override
    public void onClick(View v) {
        // Each control id maps to its own facade message. Previous and next also report an event,
        // tagged "1" and "2" respectively, when the current item exists.
        int id = v.getId();
        if (id == R.id.bunchvideo_kugou_guide_tip_close) {
            guideTipLayout.setVisibility(View.GONE);
            PreferenceUtil.putBoolean("preference_show_bunch_tip", false);

        } else if (id == R.id.bunchvideo_play_or_pauae_btn) {
            facade.sendMessage(5016, null);

        } else if (id == R.id.bunchvideo_swip_preview_music_btn) {
            BunchVideo bunchVideo = playerManager.getBunchVideo(playerManager.getCurrentPlayIndex());
            if (bunchVideo != null) {
                StatisticsReporter.onEvent("dk_video_pre_next_click", bunchVideo.longVideoId,
                        "1", StatisticsParams.getExtraParams());
            }
            facade.sendMessage(5017, null);

        } else if (id == R.id.bunchvideo_swip_next_music_btn) {
            BunchVideo bunchVideo = playerManager.getBunchVideo(playerManager.getCurrentPlayIndex());
            if (bunchVideo != null) {
                StatisticsReporter.onEvent("dk_video_pre_next_click", bunchVideo.longVideoId,
                        "2", StatisticsParams.getExtraParams());
            }
            facade.sendEmptyMessage(5018);
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Null checks let this run before onViewClick has bound the views. It resets the labels to
        // position 0 with the current item's duration, the bar to 0 and the icon to play.
        if (durationText != null) {
            onProgressUpdate(0L, playerManager.getTotalDuration(playerManager.getCurrentPlayIndex()));
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.dk_video_ctrl_btn_play_selector);
        }
    }

    @Override
    public void onProgressUpdate(long playPositionMs, long totalDuration) {
        durationText.setText(formatTime(totalDuration));
        if (!userSeeking) {
            // For example, 45000 ms of 180000 gives 25. When totalDuration is 0, a zero position
            // gives NaN and casts to 0, while a positive position gives Infinity and casts to
            // Integer.MAX_VALUE.
            int progress = (int) (playPositionMs * 1f / totalDuration * 1f * 100);
            seekBar.setProgress(progress);
            positionText.setText(formatTime(playPositionMs));
        }
    }

    @Override
    public void onPlaybackStart() {
        // Queues the icon change on the view's UI thread through its message queue rather than
        // touching the view from the calling thread.
        controlLayout.post(new Runnable() {

            @Override
            public void run() {
                // The stop drawable is shown while playback runs, and the play drawable returns in
                // onPlaybackEnd.
                playPauseButton.setImageResource(R.drawable.dk_video_ctrl_btn_stop_selector);
            }
        });
    }

    @Override
    public void onPlaybackEnd() {
        controlLayout.post(new Runnable() {

            @Override
            public void run() {
                playPauseButton.setImageResource(R.drawable.dk_video_ctrl_btn_play_selector);
            }
        });
    }

    public static String formatTime(long time) {
        // Milliseconds are truncated to whole seconds. Minutes wrap at 60, and hours appear only
        // when at least one hour has passed. For example, 3725000 ms gives 3725 s, formatted
        // "01:02:05", and 65000 ms gives "01:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
