package com.zaltatro.shortvideoapp.module.player.shareabmode;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Result of the VIP lucky draw after a share (LuckDrawProtocol): whether a prize was won, what it
 * is, its VIP code, and whether the user's phone is (now) bound so the prize can be delivered.
 */
public class SvShareVipEntity implements AreaInfo {
    public boolean success;
    public long award_id;
    public long prize_id;
    public String prize;
    public String vip_code;
    public boolean bind_mobile;
    public boolean bind_mobile_ok;
}
