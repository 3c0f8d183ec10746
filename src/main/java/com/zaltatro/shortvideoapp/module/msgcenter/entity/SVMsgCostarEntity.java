package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A duet (co-star) message: who made a duet with the user's video, its title and the time in
 * seconds.
 */
public class SVMsgCostarEntity implements AreaInfo {
    public String nick_name;
    public String title;
    public String video_id;
    public long time;
}
