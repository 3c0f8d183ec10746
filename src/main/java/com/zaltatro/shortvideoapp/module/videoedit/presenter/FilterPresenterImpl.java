package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.filter.FilterEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.filter.FilterEditView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * Opens the filter panel (event 8), sends the previewed filter to the player (event 10) and
 * gives the page back to the main panel when the filter is kept (21) or dropped (22).
 */
public class FilterPresenterImpl extends VideoEditBasePresenter implements FilterEditPresenter {

    private final FilterEditView view;

    public FilterPresenterImpl(FilterEditView view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        if (eventId == 8) {
            VideoEditPlayParam playParam = bundle != null ? (VideoEditPlayParam) bundle.getParcelable("play_param") : null;
            view.showPanel(playParam);
        }
    }

    @Override
    public void setEffectFilter(String modelPath, float strength) {
        Bundle bundle = new Bundle();
        bundle.putString("filter_model_path", modelPath);
        bundle.putFloat("filter_strength", strength);
        EventDispatcher.sendEvent(this, 10, bundle);
    }

    @Override
    public void onConfirm() {
        EventDispatcher.sendEvent(this, 21);
        EventDispatcher.sendEvent(this, 45);
    }

    @Override
    public void onCancel() {
        EventDispatcher.sendEvent(this, 22);
        EventDispatcher.sendEvent(this, 45);
    }
}
