/*
 * Presenter that answers whether playback is currently playing and whether it is paused.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

public interface StateProvider extends Presenter {
    boolean isPlaying();

    boolean isPaused();

}
