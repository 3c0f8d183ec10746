package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PlaybackControl;
import com.zaltatro.svmontage.material.protocol.UploadEntryRequest;

public class BigEntryPresenter extends BasePresenter implements PlaybackControl.PlaybackMarker {
	private PlaybackControl.PlaybackListener view3;
	public BigEntryPresenter(PlaybackControl.PlaybackListener view3, MaterialDataSource model2,
			PresenterManager presenterManager) {
		super(view3, model2, presenterManager);
		this.view3 = view3;
		// Called from the constructor, so the view has data before any event arrives.
		view3.onDataChanged(selectedCollection);

	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {
		switch (eventId) {
			case 5:
				view3.onPlayPause();
				break;

			case 6:
				view3.onPlay();
				break;

		}

	}

	public void sendSeek(int seek) {
		Bundle arguments = new Bundle();
		arguments.putInt("KEY_AUDIO_SEEK", seek);
		// Event 9 is handled by AudioPresenter, which seeks its player to this value.
		presenterManager.broadcast(this, 9, arguments);
	}

	public void loadUploadConfig() {

		// The cached flag is shown at once, and the network reply may replace it. The default is
		// false when nothing is stored.
		Object upload_big_entry = SpUtils.get(AppGlobal.getApplication(), "upload_big_entry", false);
		if (upload_big_entry instanceof Boolean) {
			boolean isOpenMv = ((Boolean) upload_big_entry).booleanValue();
			view3.onPlayStateChanged(isOpenMv);

		}

		UploadEntryRequest request = new UploadEntryRequest(view3.getContext());
		request.request(new BaseProtocol.ProtocolCallback() {

			@Override
			public void onSuccess(String json) {
				if (!isViewReleased()) {
					boolean isOpenMv = false;
					try {
						// parseBoolean gives true only for "true" in any case; anything else, null
						// included, gives false, and that false is cached too. Network errors and
						// failures leave the cached value in place.
						isOpenMv = Boolean.parseBoolean(json);
						SpUtils.put(AppGlobal.getApplication(), "upload_big_entry", isOpenMv);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					view3.onPlayStateChanged(isOpenMv);
				}

			}

			@Override
			public void onNetworkError() {

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {

			}
		});
	}

}
