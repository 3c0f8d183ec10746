package com.zaltatro.shortvideoapp.module.lyric.entity;

import com.zaltatro.framework.lyric.LyricData;

/**
 * The lyrics of one song as shown over a video.
 */
public class LyricEntity {

    private LyricData lyricData;

    public LyricEntity() {
    }

    public LyricEntity(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public boolean hasLyric() {
        return lyricData != null;
    }
}
