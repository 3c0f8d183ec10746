/*
 * Sits between the timeline view and the other presenters. Event 8 passes the float under
 * KEY_PLAY_PROGRESS, sent by PlaybackProgressPresenter.setSpeed, to the view's onVolumeChanged,
 * and trimRange forwards trim moves to whichever presenter is registered under SpeedController.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.SegmentListeners;

public class TimelinePresenter implements SegmentListeners.TrimController {

	private final PresenterManager presenterManager;
	private final SegmentListeners.VolumeListener view;

	public TimelinePresenter(SegmentListeners.VolumeListener view, PresenterManager presenterManager) {
		this.view = view;
		this.presenterManager = presenterManager;
		this.view.setPresenter(this);
	}

	@Override
	public void onArguments(Bundle arguments) {
	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {
	 switch (eventId) {
	 	case 8:
			if (arguments != null) {
				float progress = arguments.getFloat("KEY_PLAY_PROGRESS");
				view.onVolumeChanged(progress);
			}
			break;
	 }
	}

	@Override
	public boolean isViewReleased() {
		return view == null || view.isReleased();
	}

	@Override
	public void trimRange(long lastTrimSelect, long currentTrimed, boolean isTrimedForward) {
		// The controller is looked up on each call, so one registered later is still found; when
		// none is registered the trim is dropped.
		SegmentListeners.SpeedController controller = this.presenterManager
		.get(SegmentListeners.SpeedController.class);

		if (controller != null) {
			controller.trimSegment(lastTrimSelect, currentTrimed, isTrimedForward);
		}
	}
}
