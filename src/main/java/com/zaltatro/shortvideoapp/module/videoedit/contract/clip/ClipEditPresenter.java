package com.zaltatro.shortvideoapp.module.videoedit.contract.clip;

import android.util.SparseArray;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * Presenter of the trim panel.
 */
public interface ClipEditPresenter extends Presenter {

    /** Width in px the frame strip may take. */
    int getPanelWidth();

    /** Plays the trimmed range of a clip in a loop (times in ms of the source). */
    void applyClip(int itemIndex, long startTime, long endTime);

    /** Shows a clip in the looper as it is. */
    void previewClip(VideoEditPlayParam playParam);

    /** Stores the trims made on the panel and closes it. */
    void applyClips(SparseArray<VideoEditPlayParam> editedParams, int currentIndex, int filterIndex);

    /** Closes the panel leaving the clip as it was. */
    void restoreClip(VideoEditPlayParam playParam);
}
