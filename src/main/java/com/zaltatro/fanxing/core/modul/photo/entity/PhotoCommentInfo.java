package com.zaltatro.fanxing.core.modul.photo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/** A comment on an album photo: who wrote it, when (ms), and its text (may hold simple HTML). */
public class PhotoCommentInfo implements AreaInfo {
    public long commentId;
    public int photoId;
    public long userId;
    public String nickName;
    public String userLogo;
    public String content;
    public long addTime;
}
