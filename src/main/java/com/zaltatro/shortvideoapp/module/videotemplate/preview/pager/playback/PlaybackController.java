package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

/**
 * A video player for previews with background music; the same contract as PlayerController.
 */
public interface PlaybackController<D, V> extends PlayerController<D, V> {

    interface StateListener extends PlayerController.StateListener {
    }
}
