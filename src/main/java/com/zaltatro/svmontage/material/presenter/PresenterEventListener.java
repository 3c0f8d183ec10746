/*
 * Adds onEvent to Presenter so that PresenterManager can deliver broadcast events with optional
 * Bundle arguments.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.Presenter;

public interface PresenterEventListener extends Presenter {

	void onEvent(int eventId, Bundle arguments);
}
