package com.zaltatro.fanxing.shortvideo.opus.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A video of a user's works list as the works protocol returns it. type 1 is a short video,
 * other types (e.g. montages) are shown elsewhere.
 */
public class OpusInfoEntity implements AreaInfo {
    public String id;
    public int type;
    public long kugou_id;
    public String title;
    public String img;
    public String gif;
    public String link;
    public String song;
    public String audio_id;
    public String hash;
    public int width;
    public int height;
    public int duration;
    public int likes;
    public int comments;
    public int views;
    public int shares;
    public long addtime;
    public String nick_name;
    public String user_logo;
}
