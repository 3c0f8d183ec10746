package com.zaltatro.shortvideoapp.module.videoedit.contract.topbar;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * The edit page's top bar with the back and next (merge) buttons.
 */
public interface TopBarView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    void setButtonsVisible(boolean visible);

    void setBackVisible(boolean visible);
}
