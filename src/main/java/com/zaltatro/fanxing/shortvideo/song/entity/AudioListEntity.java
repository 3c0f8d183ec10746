package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

/**
 * One page of songs: the songs, whether there is a next page, and the cursor (attach) that
 * asks for it.
 */
public class AudioListEntity implements AreaInfo {
    public List<AudioEntity> list;
    public boolean hasNext;
    public int attach;
}
