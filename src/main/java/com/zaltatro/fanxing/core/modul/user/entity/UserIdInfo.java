package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/** The app's user id for a kugou account, and whether the account is new here (isNew 1). */
public class UserIdInfo implements AreaInfo {
    public long userId;
    public int isNew;

    public long getUserId() {
        return userId;
    }

    public int getIsNew() {
        return isNew;
    }
}
