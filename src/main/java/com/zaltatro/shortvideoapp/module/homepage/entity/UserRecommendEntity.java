package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A user recommended to follow (follow tab with nobody followed yet).
 */
public class UserRecommendEntity implements AreaInfo {
    private long user_id;
    private String nick_name;
    private String img;
    private String sign;
    /** 1 when the viewer follows the user. */
    private int is_follow;

    public long getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getImg() {
        return img;
    }

    public String getSign() {
        return sign;
    }

    public boolean isFollow() {
        return is_follow == 1;
    }

    public void setFollow(boolean follow) {
        this.is_follow = follow ? 1 : 0;
    }
}
