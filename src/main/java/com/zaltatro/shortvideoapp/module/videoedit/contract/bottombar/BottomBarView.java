package com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The bottom bar that adjusts the picture of one clip (split screen, fill, original size).
 */
public interface BottomBarView extends BaseView<Object> {

    void setDataProvider(VideoEditView dataProvider);

    /** Opens the bar on a clip. */
    void show(VideoEditPlayParam playParam);
}
