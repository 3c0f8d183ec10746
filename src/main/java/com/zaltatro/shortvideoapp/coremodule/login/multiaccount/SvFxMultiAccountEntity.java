/*
 * Holds server profile data for one kugou id, which is matched to a SvKgMultiAccountEntity through
 * getKugouId. Its string getters return "" instead of null, so the adapter can bind them directly.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

public class SvFxMultiAccountEntity implements AreaInfo {
    private long kugouId;
    private String userLogo;
    private String nickName;
    private int richLevel;
    private int starLevel;

    public long getKugouId() {
        return kugouId;
    }

    public String getUserLogo() {
        return userLogo == null ? "" : userLogo;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getStarLevel() {
        return starLevel;
    }
}
