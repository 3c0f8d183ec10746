package com.zaltatro.svmontage.module.player.ui;

import android.view.View;

/**
 * The playback controls of the bunch player (seek bar, time, play state) as its presenter drives
 * them.
 */
public interface BunchProgressView {
    void onViewClick(View parentView);

    /** The pager now shows the video at position. */
    void onPageChanged(int position);

    void onProgressUpdate(long playPositionMs, long totalDuration);

    void onPlaybackStart();

    void onPlaybackEnd();
}
