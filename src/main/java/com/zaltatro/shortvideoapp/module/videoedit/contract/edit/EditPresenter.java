package com.zaltatro.shortvideoapp.module.videoedit.contract.edit;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.ArrayList;

/**
 * Presenter of the edit page's main panel: playback of the timeline, the tool buttons, the clip
 * list and the transitions.
 */
public interface EditPresenter extends Presenter {

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(int seekPosition);

    void seekAndPlay(int seekPosition);

    void restartPlayback();

    boolean isPlayable();

    boolean isLooping();

    /** Turns the automatic picture effect ("DUANG") on or off. */
    void setAutoEffect(boolean autoEffect);

    /** The clip list was reordered or changed; selectIndex is the clip to refresh from. */
    void updatePlayList(ArrayList<VideoEditPlayParam> datas, int selectIndex);

    void resetMaterialSelection();

    void onFunctionSelected(VideoFunEntity funcEntity);

    boolean isTouchActive();

    void setTouchActive(boolean isTouch);

    void previewTranslate(int translateIndex);

    void previewItemTranslate(VideoEditPlayParam playParam);

    void refreshTranslatePreview(int translateIndex);

    void confirmTranslate();

    void cancelTranslate();

    int getPreviewWidth();

    void requestBeatSync();

    void addMaterialFromPicker();
}
