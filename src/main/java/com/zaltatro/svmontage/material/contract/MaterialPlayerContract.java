package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

/**
 * Pairs the player controller on the presenter side with the view callbacks it drives.
 */
public interface MaterialPlayerContract {

    interface ControllerContract extends PresenterEventListener {

        void setCurrentSegment(int position);

        void play();

        void pause();

        void release();

        boolean isAudioReady();

        long getPosition();

    }

    interface PlayerCallback extends BaseView<Presenter> {

        void onAudioChanged(AudioEntity entity);

        void onSeek(long position);

        boolean isPlaying();

        /**
         * Progress uses int values, while getPosition returns a long.
         */
        void onProgress(int duration, int position);
    }
}
