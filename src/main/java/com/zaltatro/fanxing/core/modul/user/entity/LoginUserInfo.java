/*
 * Holds the basic profile of the logged-in user, including ids, names, avatars, level values and
 * follow and fan counts. defaultUser builds a placeholder from the session's ids, which
 * UserInfoHolder.createDefault wraps. UserInfoManager replaces that placeholder once a real
 * instance is applied.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class LoginUserInfo implements AreaInfo {

    private long userId;
    private long kugouId;
    /**
     * String fields start as empty strings, so getters on a fresh instance return "" rather than
     * null. The setters do not check their input, so null can still be stored.
     */
    private String userName = "";
    private String nickName = "";
    private String userLogo = "";
    private String userLogoM = "";
    private int sex;
    private String location = "";
    private String constellation = "";
    private int richLevel;
    /**
     * richInfo and starInfo have no setters here and are null on any instance created with new or
     * by defaultUser, so callers of their getters must allow for null.
     */
    private RichInfo richInfo;
    private int starLevel;
    private StarInfo starInfo;
    private int fansCount;
    private int messageCount;
    private int followCount;
    private boolean mDefault;


    public long getUserId() {
        return userId;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getUserLogoM() {
        return userLogoM;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public RichInfo getRichInfo() {
        return richInfo;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public static LoginUserInfo defaultUser() {
        LoginUserInfo info = new LoginUserInfo();
        // Only the two ids and the two names are filled; the rest keep their defaults, and
        // isDefault() returns true. Both names become the decimal kugouId, so kugouId 12345 gives
        // nickName and userName "12345".
        info.mDefault = true;
        info.userId = UserSession.getUserId();
        info.kugouId = UserSession.getKugouId();
        info.nickName = String.valueOf(info.kugouId);
        info.userName = info.nickName;
        return info;
    }


}
