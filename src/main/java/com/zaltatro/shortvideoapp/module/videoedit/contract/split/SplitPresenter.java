package com.zaltatro.shortvideoapp.module.videoedit.contract.split;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.List;

/**
 * Presenter of the split panel: plays the clip in a loop and applies the cuts.
 */
public interface SplitPresenter extends Presenter {

    /** Leaves the split panel for the main panel. */
    void enterSplit();

    /** Replaces the clip by its parts. */
    void onSplitConfirmed(List<VideoSplitView.TimePart> datas, VideoEditPlayParam playParam);

    void seekLoopPlay(long newTimeValue);

    void startLoopPlay(int itemIndex, long startTime, long endTime);

    /** Pauses or resumes the loop. */
    void requestReplay();

    boolean isPlaying();

    boolean hasAccompany();
}
