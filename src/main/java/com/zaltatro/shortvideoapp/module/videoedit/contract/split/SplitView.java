package com.zaltatro.shortvideoapp.module.videoedit.contract.split;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The panel that cuts one clip into parts.
 */
public interface SplitView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    /** Opens the panel on a clip. */
    void show(VideoEditPlayParam playParam);

    /** Takes back the last cut. */
    void undo();

    /** Position (ms) of the looper playing the clip. */
    void onPlayProgress(long progress);
}
