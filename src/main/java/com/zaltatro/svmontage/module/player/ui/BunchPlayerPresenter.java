/*
 * Relays facade events, view clicks and playback progress to a BunchVideoController, which this
 * class holds as a BunchProgressView. Events 5011 and 5012 map to playback start and end. Events
 * 5004 and 5020 both report a page change that carries the store's current index.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.feature.ProgressListener;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;

public class BunchPlayerPresenter extends BasePresenter implements ProgressListener {
	private BunchVideoStore playerState;
	private BunchProgressView controller;
	public BunchPlayerPresenter(Facade facade) {
		super(facade);
		controller = new BunchVideoController(this, facade);
		// The store is read only when a page-change event arrives, to supply the index the
		// controller should switch to.
		playerState = facade.getService(BunchVideoStore.class);
	}
	
	@Override
	public void onViewClick(View view) {
		super.onViewClick(view);
		controller.onViewClick(view);
	}

	@Override
	public void onEvent(int what, Bundle data) {
		super.onEvent(what, data);
		switch(what){
		case 5011:
			controller.onPlaybackStart();
			break;
			
		case 5012:
			controller.onPlaybackEnd();
			break;
		case 5004:
		case 5020:
			if(controller != null) {
				controller.onPageChanged(playerState.getCurrentIndex());
			}
			break;
		}
	}
	
	@Override
	public void updateProgress(long progress, long max) {
		if(controller != null) {
			controller.onProgressUpdate(progress, max);
		}
	}
}
