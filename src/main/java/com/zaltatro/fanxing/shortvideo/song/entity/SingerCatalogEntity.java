package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A singer catalog (e.g. Chinese female singers): its name, area type and sex type.
 */
public class SingerCatalogEntity implements AreaInfo {
    public String name;
    public String area_type;
    public int sex_type;
}
