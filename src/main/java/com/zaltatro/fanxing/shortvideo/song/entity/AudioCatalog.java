package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A song category of the music page: id, name, icon; flag 1 is the singer catalog entry.
 */
public class AudioCatalog implements AreaInfo {
    public int id;
    public String name;
    public String ico;
    public int flag;
}
