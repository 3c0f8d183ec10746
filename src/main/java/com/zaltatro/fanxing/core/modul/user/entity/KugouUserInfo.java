package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/** The account a registration returns: kugou id ("userid"), token, name, nickname, sex. */
public class KugouUserInfo implements AreaInfo {
    public long userid;
    public String token;
    public String username;
    public String nickname;
    public int sex;

    public long getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }
}
