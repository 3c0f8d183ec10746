package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Answer of the co-star (duet) entry request: enable is 1 when the user may record a duet.
 */
public class CostarEnable implements AreaInfo {
    public int enable;
}
