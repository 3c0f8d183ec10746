package com.zaltatro.shortvideoapp.module.player;

import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A list row that can play its video inline: the video, the row view and its adapter position.
 */
public class PlayItem {
    public OpusInfo video;
    public View view;
    public int position;
}
