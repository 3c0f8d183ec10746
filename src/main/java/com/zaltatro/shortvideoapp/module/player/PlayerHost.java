/*
 * Lets callers find out whether playback is running and reach the video layout that holds the
 * player view.
 */
package com.zaltatro.shortvideoapp.module.player;

public interface PlayerHost {

    boolean isPlaying();

    VideoLayout getVideoLayout();
}
