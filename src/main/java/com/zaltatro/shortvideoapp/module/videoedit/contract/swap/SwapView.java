package com.zaltatro.shortvideoapp.module.videoedit.contract.swap;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The panel that reorders the clips by dragging.
 */
public interface SwapView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    /** Opens the panel with the given clip selected. */
    void show(VideoEditPlayParam playParam);
}
