/*
 * Links the playback view to the other presenters. Events 5 and 6 become onPlayPause and onPlay on
 * the view, sendSeek sends a seek offset to the audio presenter as event 9, and loadUploadConfig
 * sets the view's play state first from a cached flag and then from the server.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PlaybackControl;
import com.zaltatro.svmontage.material.protocol.UploadEntryRequest;

public class BigEntryPresenter extends BasePresenter implements PlaybackControl.PlaybackMarker {
	private PlaybackControl.PlaybackListener playbackListener;
	public BigEntryPresenter(PlaybackControl.PlaybackListener playbackListener, MaterialDataSource collection,
			PresenterManager presenterManager) {
		super(playbackListener, collection, presenterManager);
		this.playbackListener = playbackListener;
		// The view receives the data source as soon as the presenter is built.
		playbackListener.onDataChanged(selectedCollection);

	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {
		switch (eventId) {
			case 5:
				playbackListener.onPlayPause();
				break;

			case 6:
				playbackListener.onPlay();
				break;

		}

	}

	public void sendSeek(int seek) {
		Bundle arguments = new Bundle();
		arguments.putInt("KEY_AUDIO_SEEK", seek);
		presenterManager.broadcast(this, 9, arguments);
	}

	public void loadUploadConfig() {

		// The cached flag is applied first so the view is set without waiting for the network; a
		// value that is not a Boolean is ignored.
		Object upload_big_entry = SpUtils.get(AppGlobal.getApplication(), "upload_big_entry", false);
		if (upload_big_entry instanceof Boolean) {
			boolean isOpenMv = ((Boolean) upload_big_entry).booleanValue();
			playbackListener.onPlayStateChanged(isOpenMv);

		}

		UploadEntryRequest request = new UploadEntryRequest(playbackListener.getContext());
		request.request(new BaseProtocol.ProtocolCallback() {

			@Override
			public void onSuccess(String json) {
				if (!isViewReleased()) {
					boolean isOpenMv = false;
					try {
						// The response body is read as a boolean: "true" in any letter case gives
						// true and anything else gives false, for example "1" gives false. The
						// result is cached for the next call.
						isOpenMv = Boolean.parseBoolean(json);
						SpUtils.put(AppGlobal.getApplication(), "upload_big_entry", isOpenMv);

					} catch (Exception e) {
						e.printStackTrace();
					}
					playbackListener.onPlayStateChanged(isOpenMv);
				}

			}

			// Network errors and failures leave the cached value and the view unchanged.
			@Override
			public void onNetworkError() {

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {

			}
		});
	}

}
