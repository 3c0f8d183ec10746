package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

import java.util.List;

/**
 * An "@me" message: type 1 mentioned in a video, 2 mentioned in a comment; who wrote it, the text
 * with the mentioned users, the video cover, and the time in seconds.
 */
public class SVMsgAtmeEntity implements AreaInfo {
    public int type;
    public String title;
    public String content;
    public String nick_name;
    public String img;
    public long kugou_id;
    public String video_id;
    public String video_cover;
    public long time;
    public List<SVAtedUserEntity> at_target_user_list;
}
