package com.zaltatro.svmontage.module.player.ui;

/**
 * Playback events of the bunch player, as a controls view receives them; the same calls as
 * BunchProgressView.
 */
public interface PlaybackCallback extends BunchProgressView {
}
