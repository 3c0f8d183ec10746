package com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The canvas (background) panel of the edit page.
 */
public interface VideoCanvasView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    void showPanel(VideoEditPlayParam playParam);

    void hidePanel();

    void loadRecommendCanvases();
}
