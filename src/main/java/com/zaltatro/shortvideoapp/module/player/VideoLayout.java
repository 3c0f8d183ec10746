/*
 * Lists the controls a video container exposes: visibility, playback lifecycle from start to
 * release, the container's pixel size, and access to its SVPlayerView.
 */
package com.zaltatro.shortvideoapp.module.player;

import com.zaltatro.svplayer.api.SVPlayerView;

public interface VideoLayout {

    public void show();
    public void setVisible(boolean visible);
    public void release ();
    public void start();
    public void pause();
    public void resume();
    public void reset();
    int getContainerWidth();
    int getContainerHeight();
    SVPlayerView getVideoView();
    void setLastPlay(boolean lastPlay);
}
