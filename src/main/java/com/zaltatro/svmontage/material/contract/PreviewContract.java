/*
 * Splits preview into a view side that shows loading, new data and a subtitle, and a controller
 * side that starts, stops, pauses and resumes playback.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

public interface PreviewContract {
    interface PreviewListener extends BaseView<Presenter> {

        void onLoadingChanged(boolean show);

        void onDataChanged(MaterialDataSource data);

        void onTitleChanged(String subTitle);
    }

    /**
     * Extends PresenterEventListener, so a preview controller also receives presenter events.
     */
    interface PreviewController extends PresenterEventListener {

        void pausePreview();

        void resumePreview();

        boolean isPlaying();

        void start();

        void stop();
    }
}
