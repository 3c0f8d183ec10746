package com.zaltatro.shortvideoapp.module.videoedit.contract.filter;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The filter panel of the edit page.
 */
public interface FilterEditView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView provider);

    void showPanel(VideoEditPlayParam playParam);

    /** Closes the panel and goes back to the filter chosen before it opened. */
    void cancelSelection();
}
