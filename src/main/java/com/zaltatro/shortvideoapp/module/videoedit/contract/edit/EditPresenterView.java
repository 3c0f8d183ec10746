package com.zaltatro.shortvideoapp.module.videoedit.contract.edit;

import android.content.Context;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The edit page's main panel: tool buttons, the clip list with its transitions, play state.
 */
public interface EditPresenterView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView dataProvider);

    Context getContext();

    void onResume();

    void onPause();

    void onStop();

    void updatePlayState(boolean isPlaying);

    void onPlayProgress(long playProgress);

    void onPreviewIndexChanged(int curIndex);

    /** Scrolls the clip list to scrollIndex and selects selectedIndex. */
    void onMaterialListChanged(int scrollIndex, int selectedIndex);

    void onMaterialSelected(VideoEditPlayParam playParam, boolean isFade);

    void onTranslateClick(VideoEditPlayParam playParam);

    int getApplyAllTransitionType();

    int getPreviewWidth();

    void notifyMaterialChanged();

    void refreshAdapters();

    void refreshMaterialList();

    void reportEditDuration();

    void showPanel();

    void hidePanel();

    void showRevoke();
}
