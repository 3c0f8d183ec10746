package com.zaltatro.fanxing.core.common.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

/**
 * 当前登录用户的会话：账号 id、token、用户信息及绑定状态。
 * The login (kugou id, token, user id, partner id) lives in memory for the process: a later start
 * begins logged out, and UserLoginManager logs in again with the account UserHelper saved. The
 * profile the login sends (nickname, gender, vip level) is kept in SharedPreferences
 * "fx_user_session". All accessors are static and synchronized on the class.
 */
public final class UserSession {

    private static final String PREFS = "fx_user_session";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_VIP = "vip_level";

    private static boolean loaded;
    private static long kugouId;
    private static String token = "";
    private static long userId;
    private static int partnerId;
    private static int bindPhonePartnerId;
    private static String nickname = "";
    private static int gender;
    private static int vipLevel;
    private static boolean anchor;
    private static double coins;
    /** -1: unknown, 0: not bound, 1: bound. */
    private static int bindStatus = -1;
    private static int passwordState = -1;
    private static int accountState = -1;
    private static UserInfoHolder userInfo;
    private static SVMineHomeEntity mineHome;

    private UserSession() {
    }

    private static SharedPreferences prefs() {
        Context context = AppGlobal.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        loaded = true;
        nickname = sp.getString(KEY_NICKNAME, "");
        gender = sp.getInt(KEY_GENDER, 0);
        vipLevel = sp.getInt(KEY_VIP, 0);
    }

    private static void save() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        sp.edit()
                .putString(KEY_NICKNAME, nickname == null ? "" : nickname)
                .putInt(KEY_GENDER, gender)
                .putInt(KEY_VIP, vipLevel)
                .apply();
    }

    /** 登录成功后保存账号 id 与 token。 */
    public static synchronized void setLogin(long kugouId, String token) {
        ensureLoaded();
        if (UserSession.kugouId != kugouId) {
            userInfo = null;
            mineHome = null;
            bindStatus = -1;
            passwordState = -1;
            accountState = -1;
        }
        UserSession.kugouId = kugouId;
        UserSession.token = token == null ? "" : token;
        save();
    }

    public static synchronized boolean isLoggedIn() {
        ensureLoaded();
        return kugouId > 0 && !TextUtils.isEmpty(token);
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static synchronized long getKugouId() {
        ensureLoaded();
        return kugouId;
    }

    /** The account id is the kugou id. */
    public static long getAccountId() {
        return getKugouId();
    }

    public static synchronized String getToken() {
        ensureLoaded();
        return token;
    }

    public static synchronized long getUserId() {
        ensureLoaded();
        return userId;
    }

    public static synchronized void setUserId(long userId) {
        ensureLoaded();
        UserSession.userId = userId;
        save();
    }

    public static synchronized int getPartnerId() {
        ensureLoaded();
        return partnerId;
    }

    public static synchronized void setPartnerId(int partnerId) {
        ensureLoaded();
        UserSession.partnerId = partnerId;
        save();
    }

    public static synchronized int getBindPhonePartnerId() {
        return bindPhonePartnerId;
    }

    public static synchronized void setBindPhonePartnerId(int partnerId) {
        bindPhonePartnerId = partnerId;
    }

    public static synchronized String getNickname() {
        ensureLoaded();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickName())) {
            return userInfo.getNickName();
        }
        return nickname;
    }

    public static synchronized void setNickname(String nickname) {
        ensureLoaded();
        UserSession.nickname = nickname == null ? "" : nickname;
        if (userInfo != null) {
            userInfo.setNickName(nickname);
        }
        save();
    }

    public static synchronized int getGender() {
        ensureLoaded();
        return gender;
    }

    public static synchronized void setGender(int gender) {
        ensureLoaded();
        UserSession.gender = gender;
        if (userInfo != null) {
            userInfo.setSex(gender);
        }
        save();
    }

    public static synchronized int getVipLevel() {
        ensureLoaded();
        return vipLevel;
    }

    public static synchronized void setVipLevel(int vipLevel) {
        ensureLoaded();
        UserSession.vipLevel = vipLevel;
        save();
    }

    public static synchronized boolean isAnchor() {
        return anchor;
    }

    public static synchronized void setAnchor(boolean anchor) {
        UserSession.anchor = anchor;
    }

    public static synchronized double getCoins() {
        return coins;
    }

    public static synchronized void setCoins(double coins) {
        UserSession.coins = coins;
    }

    public static synchronized int getBindStatus() {
        return bindStatus;
    }

    public static synchronized void setBindStatus(int bindStatus) {
        UserSession.bindStatus = bindStatus;
    }

    /** 是否已绑定手机号 */
    public static synchronized boolean isBound() {
        return bindStatus == 1;
    }

    public static synchronized int getPasswordState() {
        return passwordState;
    }

    public static synchronized void setPasswordState(int passwordState) {
        UserSession.passwordState = passwordState;
    }

    public static synchronized int getAccountState() {
        return accountState;
    }

    public static synchronized void setAccountState(int accountState) {
        UserSession.accountState = accountState;
    }

    /**
     * Never null: before the user info has loaded this is a default holder (isDefault() true).
     */
    public static synchronized UserInfoHolder getUserInfo() {
        if (userInfo == null) {
            return UserInfoHolder.createDefault();
        }
        return userInfo;
    }

    public static synchronized void updateUserInfo(UserInfoHolder holder) {
        userInfo = holder;
        if (holder != null && !holder.isDefault()) {
            if (!TextUtils.isEmpty(holder.getNickName())) {
                nickname = holder.getNickName();
            }
            gender = holder.getSex();
            save();
        }
    }

    /** Takes the "mine" page data for the logged-in user and copies name, sex and logo over. */
    public static synchronized void updateUserInfo(SVMineHomeEntity entity) {
        if (entity == null) {
            return;
        }
        if (mineHome == null) {
            mineHome = new SVMineHomeEntity();
        }
        mineHome.update(entity);
        if (entity.user_id > 0) {
            userId = entity.user_id;
        }
        if (!TextUtils.isEmpty(entity.nick_name)) {
            nickname = entity.nick_name;
        }
        if (userInfo != null) {
            if (!TextUtils.isEmpty(entity.nick_name)) {
                userInfo.setNickName(entity.nick_name);
            }
            userInfo.setUserLogo(entity.img);
            if (!TextUtils.isEmpty(entity.location)) {
                userInfo.setLocation(entity.location);
            }
        }
        anchor = entity.star_status == 1;
        save();
    }

    /** Null until the mine page has been loaded for the logged-in user. */
    public static synchronized SVMineHomeEntity getMineHome() {
        return mineHome;
    }

    /** 注销：清空账号与缓存的用户信息。 */
    public static synchronized void clear() {
        ensureLoaded();
        kugouId = 0;
        token = "";
        userId = 0;
        partnerId = 0;
        bindPhonePartnerId = 0;
        nickname = "";
        gender = 0;
        vipLevel = 0;
        anchor = false;
        coins = 0;
        bindStatus = -1;
        passwordState = -1;
        accountState = -1;
        userInfo = null;
        mineHome = null;
        save();
    }
}
