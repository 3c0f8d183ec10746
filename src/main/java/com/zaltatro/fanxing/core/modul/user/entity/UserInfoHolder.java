/*
 * Wraps the login profile and the extended profile of the session's user behind one null-tolerant
 * API. Each getter returns 0 or an empty string when its source object is missing, and each setter
 * then does nothing, so callers need no null checks. UserInfoManager creates or updates holders as
 * login and extended info arrive, and createDefault supplies a placeholder.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.text.TextUtils;

public class UserInfoHolder {
    private LoginUserInfo loginInfo;
    private ExtUserInfo extInfo;
    /**
     * Set only by createDefault; setLoginInfo does not reset it, and UserInfoManager replaces a
     * default holder instead of updating it.
     */
    private boolean defaultFlag;

    public UserInfoHolder(LoginUserInfo info) {
        this.loginInfo = info;
    }

    public LoginUserInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginUserInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setExtInfo(ExtUserInfo info) {
        extInfo = info;
    }

    public long getUserId() {
        return loginInfo != null ? loginInfo.getUserId() : 0L;
    }

    public long getKugouId() {
        return loginInfo != null ? loginInfo.getKugouId() : 0L;
    }

    public String getNickName() {
        return loginInfo != null ? loginInfo.getNickName() : "";
    }

    public String getUserName() {
        return loginInfo != null ? loginInfo.getUserName() : "";
    }

    public String getUserLogo() {
        return loginInfo != null ? loginInfo.getUserLogo() : "";
    }

    public void setUserLogo(String logo) {
        // TextUtils.isEmpty is true for both null and "", so an empty logo never overwrites the
        // current one.
        if (loginInfo != null && !TextUtils.isEmpty(logo)) {
            loginInfo.setUserLogo(logo);
        }
    }

    public String getUserLogoM() {
        return loginInfo != null ? loginInfo.getUserLogoM() : "";
    }

    public int getRichLevel() {
        return loginInfo != null ? loginInfo.getRichLevel() : 0;
    }

    public int getVip() {
        // This is the only value read from extInfo; it stays 0 until setExtInfo supplies an
        // instance.
        return extInfo != null ? extInfo.getVip() : 0;
    }

    public int getSex() {
        return loginInfo != null ? loginInfo.getSex() : 0;
    }

    public void setSex(int sex) {
        if (loginInfo != null) {
            loginInfo.setSex(sex);
        }
    }

    public String getLocation() {
        return loginInfo != null ? loginInfo.getLocation() : "";
    }

    public void setLocation(String location) {
        if (loginInfo != null) {
            loginInfo.setLocation(location);
        }
    }


    public void setNickName(String nickName) {
        if (loginInfo != null) {
            loginInfo.setNickName(nickName);
        }
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public static UserInfoHolder createDefault() {
        LoginUserInfo loginUserInfo = LoginUserInfo.defaultUser();
        UserInfoHolder info = new UserInfoHolder(loginUserInfo);
        info.defaultFlag = true;
        return info;
    }

}
