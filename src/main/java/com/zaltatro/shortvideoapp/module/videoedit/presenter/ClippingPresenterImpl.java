package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.zaltatro.shortvideoapp.module.videoedit.contract.clip.ClipEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.clip.ClipEditView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * Opens the trim panel (event 9), plays the trimmed range in the looper (event 13) and writes the
 * trims back to the timeline when the panel is confirmed.
 */
public class ClippingPresenterImpl extends VideoEditBasePresenter implements ClipEditPresenter {

    private final ClipEditView view;

    public ClippingPresenterImpl(ClipEditView view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        if (eventId == 9) {
            VideoEditPlayParam playParam = bundle != null ? (VideoEditPlayParam) bundle.getParcelable("play_param") : null;
            if (playParam != null) {
                view.showPanel(playParam);
            }
        }
    }

    @Override
    public int getPanelWidth() {
        Context context = view.getContext();
        return context != null ? context.getResources().getDisplayMetrics().widthPixels : 0;
    }

    @Override
    public void applyClip(int itemIndex, long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_param_index", itemIndex);
        bundle.putLong("video_start_play_position", startTime);
        bundle.putLong("video_end_play_position", endTime);
        bundle.putBoolean("video_loop_play_start", true);
        EventDispatcher.sendEvent(this, 13, bundle);
    }

    @Override
    public void previewClip(VideoEditPlayParam playParam) {
        if (playParam != null) {
            applyClip(playParam.itemIndex, playParam.startTime, playParam.startTime + playParam.duration);
        }
    }

    @Override
    public void applyClips(SparseArray<VideoEditPlayParam> editedParams, int currentIndex, int filterIndex) {
        if (editedParams != null) {
            for (int i = 0; i < editedParams.size(); i++) {
                VideoEditPlayParam param = editedParams.valueAt(i);
                if (param != null) {
                    dataProvider.setPlayParam(param);
                }
            }
        }
        EventDispatcher.sendEvent(this, 14);
        dataProvider.pausePlayback();
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", editedParams != null && editedParams.size() == 1 ? currentIndex : -1);
        EventDispatcher.sendEvent(this, 28, bundle);
        EventDispatcher.sendEvent(this, 20);
        EventDispatcher.sendEvent(this, 45);
    }

    @Override
    public void restoreClip(VideoEditPlayParam playParam) {
        EventDispatcher.sendEvent(this, 14);
        EventDispatcher.sendEvent(this, 23);
        EventDispatcher.sendEvent(this, 45);
    }
}
