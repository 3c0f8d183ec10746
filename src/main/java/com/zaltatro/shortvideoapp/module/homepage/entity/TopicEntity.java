package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A video as the topic and work lists return it: an OpusInfo with the montage covers and the
 * song of the montage.
 */
public class TopicEntity extends OpusInfo {

    public String[] getCovers() {
        return covers;
    }

    public String getSongName() {
        return getSong_name();
    }
}
