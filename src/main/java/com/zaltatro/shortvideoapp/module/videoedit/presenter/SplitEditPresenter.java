/*
 * Runs the split step of the edit screen, where one clip is cut into parts. Events 46, 47 and 50
 * reach the split view, to show a clip, undo and report frame progress. The view calls back to
 * loop a range (event 13), seek within it (51), toggle it (52) and confirm. Confirming replaces
 * the chosen clip in the data provider's play-param list with one param per cut part. It then
 * pauses the player, drops track 0 and sends the events that rebuild the timeline and player.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.split.SplitPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.split.SplitView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.ArrayList;
import java.util.List;

public class SplitEditPresenter extends VideoEditBasePresenter implements SplitPresenter {

    private SplitView view;

    public SplitEditPresenter(SplitView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 46:
                VideoEditPlayParam mPlayParam = bundle.getParcelable("play_param");
                view.show(mPlayParam);
                break;
            case 47:
                view.undo();
                break;
            case 50:
                // Frame progress posted by VideoEditTimelinePresenterImpl.onFrameProgressChanged
                // arrives here as event 50.
                long playProgress = bundle.getLong("play_progress");
                view.onPlayProgress(playProgress);
                break;
        }

    }

    @Override
    public void enterSplit() {
        // Sends 7 and 49 without a bundle, then 56 with ENABLE_PLAYER_CLICK true, which the
        // timeline presenter turns into setPlayerClickEnabled(true).
        EventDispatcher.sendEvent(this, 7, null);
        EventDispatcher.sendEvent(this, 49, null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_PLAYER_CLICK", true);
        EventDispatcher.sendEvent(this, 56, bundle);
    }

    /**
     * 对当前片段进行智能拆分或插入段落参数，并且更改状态
     */
    @Override
    public void onSplitConfirmed(List<VideoSplitView.TimePart> datas, VideoEditPlayParam mPlayParam) {
        // The list is rewritten first, and pausing and dropping track 0 also come before any
        // event. One bundle holds both notifyDataChange_Index -1 and ENABLE_PLAYER_CLICK true, so
        // it serves 48, 28 and 56 alike; on 28 the timeline presenter calls seekToItem(-1).
        insertSplitParams(datas, mPlayParam);
        Bundle bundle = new Bundle();
        //重新构建新的播放片段，需要刷新视频播放模块和时间轴模块
        bundle.putInt("notifyDataChange_Index", -1);
        bundle.putBoolean("ENABLE_PLAYER_CLICK", true);
        dataProvider.pausePlayback();
        dataProvider.removeTrack(0);
        EventDispatcher.sendEvent(this, 48, bundle);
        EventDispatcher.sendEvent(this, 28, bundle);
        EventDispatcher.sendEvent(this, 7);
        EventDispatcher.sendEvent(this, 32);
        EventDispatcher.sendEvent(this, 56, bundle);
    }

    @Override
    public void seekLoopPlay(long newTimeValue) {
        Bundle bundle = new Bundle();
        // The long is narrowed to int; the timeline presenter reads it back with getInt under the
        // same key on event 51.
        bundle.putInt("loop_play_seek_to", (int) newTimeValue);
        EventDispatcher.sendEvent(this, 51, bundle);
    }

    /**
     * 插入智能拆分出的播放参数，并且删除当前段落
     *
     * @param datas     智能拆分时当前片段被拆分出的段落信息
     * @param mPlayParam 当前选中段落出的一些信息
     */
    private void insertSplitParams(List<VideoSplitView.TimePart> datas, VideoEditPlayParam mPlayParam) {
        List<VideoEditPlayParam> playParamList = new ArrayList<>();
        List<VideoEditPlayParam> editPlayParamList = dataProvider.getPlayParams();
        // mPlayParam has to be in the list, since its position is where the parts go. For example,
        // [A, B, C] with B cut in two becomes [A, C] after the removal and [A, B1, B2, C] after
        // addAll at index 1.
        int index = editPlayParamList.indexOf(mPlayParam);
        // 移除当前段落
        editPlayParamList.remove(mPlayParam);
        for (int i = 0; i < datas.size(); i++) {
            VideoEditPlayParam param = new VideoEditPlayParam();
            VideoSplitView.TimePart timePart = datas.get(i);
            /**
             *智能拆分时复制老参数,但startTime和duration是新值
             */
            param.cloneFrom(mPlayParam);
            // Each part keeps every other field of the original clip, itemIndex included. Its
            // smart-clip window, start and end take the part's bounds, so a part from 1200 to 3400
            // gets duration 2200.
            param.isSmartSplit = true;
            param.smartClipStartTime = 0;
            param.smartClipStartTime = timePart.start;
            param.smartClipEndTime = timePart.end;
            param.startTime = timePart.start;
            param.duration = timePart.end - timePart.start;
            param.endTime = timePart.end;
            // No part is left selected after a split.
            param.isSelect = false;
            if (dataProvider.isTranslateEnabled()) {
                param.transformType = dataProvider.getTranslateCount();
            }
            if (dataProvider.isTranslateLooping()) {
                //添加转场
                List<TranslateParamNode> translateNode = dataProvider.getTranslateKeyframes();
                // param.itemIndex was copied from the original clip by cloneFrom, so every part
                // reads the same start and end here.
                long translateTime = dataProvider.getStartTimeOf(param.itemIndex);
                long translateDuration = dataProvider.getEndTimeOf(param.itemIndex);
                TranslateParamNode node = new TranslateParamNode();
                // The edit presenter must be registered, or this call fails.
                // The transition applied to all clips, or none when it is off.
                int translateType = dataProvider.isTranslateEnabled() ? dataProvider.getTranslateCount() : -1;
                // filterType -1 marks the transition as off, either because translation is
                // disabled or because the duration came back as -1.
                if (translateType == -1 || translateDuration == -1) {
                    node.filterType = -1;
                } else {
                    node.filterType = translateType;
                }
                // The node is centred on translateTime and spans translateDuration, both divided
                // by 1000. For example, 4000 and 500 give 3.75 to 4.25, since 500/2 is 250.
                node.startTime = (translateTime - translateDuration / 2) * 1.0f / 1000.0f;
                node.endTime = (translateDuration / 2 + translateTime) * 1.0f / 1000.0f;
                translateNode.add(node);
            }
            playParamList.add(param);
        }
        editPlayParamList.addAll(index,playParamList);
    }

    @Override
    public void startLoopPlay(int itemIndex, long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_param_index", itemIndex);
        bundle.putLong("video_start_play_position", startTime);
        bundle.putLong("video_end_play_position", endTime);
        bundle.putBoolean("video_loop_play_start", true);
        // The true flag reaches playLooperRange as its restart argument in the timeline
        // presenter's event 13.
        EventDispatcher.sendEvent(this, 13, bundle);
    }

    @Override
    public boolean isPlaying() {
        // Answers with the timeline presenter's loop-playback state, not normal playback, and
        // gives false when no such presenter is registered.
        VideoEditTimelinePresenter playPresenter = EventDispatcher.getPresenter(VideoEditTimelinePresenter.class);
        return playPresenter != null && playPresenter.isLooping();
    }

    @Override
    public void requestReplay() {
        EventDispatcher.sendEvent(this, 52, null);
    }

    @Override
    public boolean hasAccompany() {
        VideoEditTimelinePresenter playPresenter = EventDispatcher.getPresenter(VideoEditTimelinePresenter.class);
        return playPresenter.hasAccompany();
    }
}
