/*
 * Presenter callbacks for the recording lifecycle: prepare, start, pause, resume and stop.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.Presenter;

public interface RecordStateListener extends Presenter {
    void onPrepare();
    void onStart();
    void onPause();
    void onResume();
    void onStop();
}
