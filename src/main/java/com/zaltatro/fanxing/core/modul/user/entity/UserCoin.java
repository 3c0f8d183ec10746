/*
 * Result of the user coin request; UserCoinManager uses only its coin field, storing it in the
 * session and posting it as a balance.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class UserCoin implements AreaInfo {

    public long userId;
    public int liveStatus;
    public int managerRooms;
    public double coin;
    public String nickName;
    public String userLogoM;
}
