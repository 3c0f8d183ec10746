/*
 * A presenter that is told the new int mode when the mode changes.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.Presenter;

public interface ModeListener extends Presenter {
    void onModeChanged(int mode);
}
