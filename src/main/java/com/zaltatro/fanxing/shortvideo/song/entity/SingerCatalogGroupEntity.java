package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import java.util.List;

/**
 * A titled group of singers (e.g. the hot singers) of a singer catalog.
 */
public class SingerCatalogGroupEntity implements AreaInfo {
    public String title;
    public List<Singer> singers;
}
