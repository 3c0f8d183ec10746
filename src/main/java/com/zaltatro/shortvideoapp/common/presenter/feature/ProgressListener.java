/*
 * Presenter that is handed the current time and the active play time, both as longs.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

public interface ProgressListener extends Presenter {
    void updateProgress(long currentTime, long activePlayTime);
}
