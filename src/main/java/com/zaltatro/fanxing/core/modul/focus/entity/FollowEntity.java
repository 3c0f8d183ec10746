package com.zaltatro.fanxing.core.modul.focus.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/** Whether the logged-in user follows a user: isFollow 1 yes, 0 no. */
public class FollowEntity implements AreaInfo {
    public int isFollow;
}
