/*
 * Describes one account from the login JSON. The dialog may later attach the matching
 * SvFxMultiAccountEntity, and isFxAccount reports whether it did.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

public class SvKgMultiAccountEntity implements AreaInfo {
    private long userid; // 这是kugouid
    private String username;
    private String pic;
    private String nickname;
    private SvFxMultiAccountEntity fxMultiAccountEntity;

    public long getUserid() {
        return userid;
    }

    public void setFxMultiAccountEntity(SvFxMultiAccountEntity entity) {
        fxMultiAccountEntity = entity;
    }

    public boolean isFxAccount() {
        return fxMultiAccountEntity != null;
    }

    public SvFxMultiAccountEntity getFxMultiAccountEntity() {
        // Returns a fresh empty entity rather than null when nothing is attached, so callers get
        // zero levels and empty strings.
        return fxMultiAccountEntity == null ? new SvFxMultiAccountEntity() : fxMultiAccountEntity;
    }

    public String getPic() {
        return pic == null ? "" : pic;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    /**
     * Unlike the other getters, this one can return null; the dialog compares it using
     * TextUtils.equals.
     */
    public String getUsername() {
        return username;
    }

}
