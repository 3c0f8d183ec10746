package com.zaltatro.shortvideoapp.module.videoedit.contract.music;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * The panel that changes the song of the edit and the two volumes.
 */
public interface VideoEditPanelCallback extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    void show(VideoEditPlayParam playParam);

    void hide();

    /** A song picked on the song page comes back. */
    void onBeatResult(BeatEntity beatEntity, int requestCode);

    void onNetworkChanged(boolean connected);

    void bindPresenterObject(Object presenter);
}
