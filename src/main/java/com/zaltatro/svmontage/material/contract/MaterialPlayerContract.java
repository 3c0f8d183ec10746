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

        /** Shows the audio on the view and gets it ready (downloads it when needed). */
        void init();

        /** Plays or pauses the audio. */
        void togglePlay();

        void seekTo(int position);

        /** Stops the audio and lets the player go. */
        void release();

        boolean isPlaying();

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
