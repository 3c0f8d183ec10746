package com.zaltatro.shortvideoapp.module.player.shareabmode;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Result of reporting a share-to-earn (ShareVideoProtocol): repeat is 1 when the video was already
 * shared, remain the number of lucky draws left before this one.
 */
public class SvShareResultEntity implements AreaInfo {

    /** Draws left after the last share, kept for the VIP dialog; -1 when none. */
    public static int sLocalRemainCount = -1;

    public int repeat;
    public int remain;
}
