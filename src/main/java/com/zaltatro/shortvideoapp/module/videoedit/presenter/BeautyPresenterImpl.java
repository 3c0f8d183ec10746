package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyFilterContract;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * Opens the beauty filter panel (event 6), sends the previewed filter to the player (event 10)
 * and gives the page back to the main panel when it is kept (21) or dropped (22).
 */
public class BeautyPresenterImpl extends VideoEditBasePresenter implements BeautyFilterContract.BeautyFilterPresenter {

    private final BeautyFilterContract.BeautyFilterView view;

    public BeautyPresenterImpl(BeautyFilterContract.BeautyFilterView view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        if (eventId == 6) {
            VideoEditPlayParam playParam = bundle != null ? (VideoEditPlayParam) bundle.getParcelable("play_param") : null;
            view.show(playParam);
        }
    }

    @Override
    public void setFilter(String modelPath, float strength, boolean complete) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_model_path", modelPath);
        bundle.putFloat("filter_strength", strength);
        EventDispatcher.sendEvent(this, 10, bundle);
    }

    @Override
    public void confirmFilter() {
        EventDispatcher.sendEvent(this, 21);
        EventDispatcher.sendEvent(this, 45);
    }

    @Override
    public void cancelFilter() {
        EventDispatcher.sendEvent(this, 22);
        EventDispatcher.sendEvent(this, 45);
    }
}
