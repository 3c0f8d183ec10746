package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas.VideoCanvasPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas.VideoCanvasView;

/**
 * Opens the canvas panel with the player in edit mode (event 33), previews a canvas (event 36)
 * and leaves edit mode when the canvas is kept (34) or dropped (35).
 */
public class CanvasPresenterImpl extends VideoEditBasePresenter implements VideoCanvasPresenter {

    private final VideoCanvasView view;

    public CanvasPresenterImpl(VideoCanvasView view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        if (eventId == 33) {
            view.showPanel(dataProvider.getCurrentPlayParam());
        }
    }

    @Override
    public void applyCanvas(VideoCanvasEntity canvas) {
        if (canvas == null) {
            return;
        }
        dataProvider.setCanvas(canvas);
        Bundle bundle = new Bundle();
        bundle.putParcelable("paint_param", canvas);
        EventDispatcher.sendEvent(this, 36, bundle);
    }

    @Override
    public void confirm() {
        EventDispatcher.sendEvent(this, 34);
        EventDispatcher.sendEvent(this, 45);
    }

    @Override
    public void cancel() {
        EventDispatcher.sendEvent(this, 35);
        EventDispatcher.sendEvent(this, 45);
    }
}
