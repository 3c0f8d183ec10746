/*
 * Relays segment edits: trimSegment passes range changes straight to its TrimListener view, and
 * setSpeed broadcasts the speed rate as event 8 under KEY_PLAY_PROGRESS, which TimelinePresenter
 * passes to its view's onVolumeChanged.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.SegmentListeners;

public class PlaybackProgressPresenter implements SegmentListeners.SpeedController {

	private final PresenterManager presenterManager;
	private final SegmentListeners.TrimListener view;

	public PlaybackProgressPresenter(SegmentListeners.TrimListener view, PresenterManager presenterManager) {
		this.view = view;
		this.presenterManager = presenterManager;
		this.view.setPresenter(this);
	}

	@Override
	public void onArguments(Bundle arguments) {
	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {

	}

	@Override
	public boolean isViewReleased() {
		return view == null || view.isReleased();
	}

	@Override
	public void trimSegment(long lastSelected, long movedSelected, boolean move) {
		view.onRangeChanged(lastSelected, movedSelected, move);
	}

	@Override
	public void setSpeed(long progress, float speedRate) {
		Bundle arguments = new Bundle();
		arguments.putFloat("KEY_PLAY_PROGRESS", speedRate);
		// The broadcast reaches every other registered presenter on the caller's thread.
		this.presenterManager.broadcast(this, 8, arguments);
	}
}
