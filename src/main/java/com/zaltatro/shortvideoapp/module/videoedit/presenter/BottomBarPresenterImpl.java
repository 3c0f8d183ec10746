/*
 * Drives the bottom bar of the edit screen through numbered events. Event 61 shows the bar with
 * the current clip's play param. The two apply actions close split screen and send 62 or 63, and
 * the split-screen toggle sends 55 with a flag. A refresh sends 54 and then seeks the player
 * through event 5, which VideoEditTimelinePresenterImpl turns into a player seek.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar.BottomBarPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar.BottomBarView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

public class BottomBarPresenterImpl extends VideoEditBasePresenter implements BottomBarPresenter {
    private BottomBarView view;
    /**
     * Offset passed to getOffsetAt when refreshSplitScreen picks its seek target; event 36 in
     * VideoEditTimelinePresenterImpl uses the same 20.
     */
    private int defaultOffset = 20;

    public BottomBarPresenterImpl(BottomBarView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 61:
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                view.show(param);
                break;
        }
    }

    @Override
    public void applyToAll() {
        // Split screen is turned off on the data provider before the event is sent; applyToCurrent
        // keeps the same order with 63.
        dataProvider.setSplitScreenVisible(false);
        EventDispatcher.sendEvent(this, 62);
    }

    @Override
    public void applyToCurrent() {
        dataProvider.setSplitScreenVisible(false);
        EventDispatcher.sendEvent(this, 63);
    }

    /**
     * 分屏开关功能
     */
    @Override
    public void setSplitScreenShown(boolean show) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("split_screen_show", show);
        EventDispatcher.sendEvent(this, 55, bundle);
    }

    @Override
    public void refreshSplitScreen() {
        // Event 54 makes the timeline presenter reload split-screen params. The seek then targets
        // the current clip's start plus its offset, narrowed to int.
        EventDispatcher.sendEvent(this, 54);
        VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
        seekTo((int) (dataProvider.getStartTimeOf(param.itemIndex) + dataProvider.getOffsetAt(param.itemIndex, defaultOffset)));
    }

    @Override
    public void seekTo(int seekPostion) {
        Bundle bundle = new Bundle();
        bundle.putInt("seek_position", seekPostion);
        EventDispatcher.sendEvent(this, 5, bundle);
    }
}
