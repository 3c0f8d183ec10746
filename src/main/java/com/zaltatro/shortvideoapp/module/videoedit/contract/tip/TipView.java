package com.zaltatro.shortvideoapp.module.videoedit.contract.tip;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * The long-press tip shown over the clip list.
 */
public interface TipView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    void show();
}
