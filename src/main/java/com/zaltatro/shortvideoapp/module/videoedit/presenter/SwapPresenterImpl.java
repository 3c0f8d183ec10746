/*
 * Handles reordering of clips. Event 29 shows the swap view for a clip, and onSwapStart sends 7
 * and 30. onSwapFinished installs the reordered list in the data provider and gives each clip a
 * transition type. It then pauses the player, drops track 0, sends the refresh events and reports
 * a statistics event.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.swap.SwapPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.swap.SwapView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.ArrayList;
import java.util.List;

public class SwapPresenterImpl extends VideoEditBasePresenter implements SwapPresenter {
    private SwapView view;

    public SwapPresenterImpl(SwapView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 29:
                VideoEditPlayParam playParam = bundle.getParcelable("play_param");
                view.show(playParam);
                break;
        }
    }

    @Override
    public void onSwapStart() {
        EventDispatcher.sendEvent(this, 7);
        EventDispatcher.sendEvent(this, 30);
    }

    @Override
    public void onSwapFinished(ArrayList<VideoEditPlayParam> datas) {
        Bundle bundle = new Bundle();
        List<VideoEditPlayParam> editPlayParamList = dataProvider.getPlayParams();
        // 把第一个段落的状态置为选中
        datas.get(0).isSelect = true;
        // The list returned by getPlayParams is cleared and refilled in place rather than
        // replaced.
        editPlayParamList.clear();
        editPlayParamList.addAll(datas);
        if (dataProvider.isTranslateEnabled()) {
            // With translation enabled, every clip gets the same type from getTranslateCount.
            for (VideoEditPlayParam param : editPlayParamList){
                param.transformType = dataProvider.getTranslateCount();
            }
        } else {
            List<TranslateParamNode> translateData = dataProvider.getTranslateKeyframes();
            // Otherwise keyframe i gives its filter type to clip i, and the last clip gets none.
            // With 3 clips and 5 keyframes, only keyframes 0 and 1 are used.
            for (int i = 0; i < translateData.size(); i++) {
                if (i < editPlayParamList.size() - 1) {
                    TranslateParamNode node = translateData.get(i);
                    VideoEditPlayParam param = editPlayParamList.get(i);
                    param.transformType = node.filterType;
                }
            }
        }

        dataProvider.pausePlayback();
        dataProvider.removeTrack(0);
        //通知视频播放模块，刷新播放器
        bundle.putInt("notifyDataChange_Index", -1);
        // Event 28 carries notifyDataChange_Index -1 to the timeline presenter's seekToItem, and
        // event 31 goes out with the same bundle.
        EventDispatcher.sendEvent(this, 28, bundle);
        EventDispatcher.sendEvent(this, 7);
        EventDispatcher.sendEvent(this, 31, bundle);
        EventDispatcher.sendEvent(this, 32);
        // The report carries the audio path as hash and the filter index as type.
        StatisticsReporter.reportEvent("dk_beatpoint_edit",
                "8", "",
                StatisticsParamBuilder.create()
                        .put("hash", dataProvider.getAudioPath())
                        .put("type", dataProvider.getFilterIndex() + "").build());
    }
}
