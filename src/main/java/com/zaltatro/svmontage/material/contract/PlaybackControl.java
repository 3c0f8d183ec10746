/*
 * Pairs a listener the playback view implements, told of play-state and data changes, with a
 * controller interface that only marks its role.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

public interface PlaybackControl {

    interface PlaybackListener extends BaseView<Presenter> {

        void onPlayStateChanged(boolean playing);

        void onDataChanged(MaterialDataSource dataSource);

        void onPlay();

        /** Playback paused (named apart from the lifecycle onPause of the delegates). */
        void onPlayPause();
    }

    /**
     * Adds no methods; it only types a PresenterEventListener as the playback controller.
     */
    interface PlaybackMarker extends PresenterEventListener {


    }
}
