package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * One item of a delete request: type 1 is a short video, with its id.
 */
public class OpusDel implements AreaInfo {
    public int type;
    public String id;
}
