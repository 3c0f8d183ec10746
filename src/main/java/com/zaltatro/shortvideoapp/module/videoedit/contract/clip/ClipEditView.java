package com.zaltatro.shortvideoapp.module.videoedit.contract.clip;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The panel that trims one clip.
 */
public interface ClipEditView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView provider);

    void showPanel(VideoEditPlayParam playParam);

    /** Drops the clip the panel holds; the argument is the panel's orientation. */
    void clearPlayParam(int orientation);
}
