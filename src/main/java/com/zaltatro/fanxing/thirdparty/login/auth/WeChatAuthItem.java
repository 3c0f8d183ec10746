package com.zaltatro.fanxing.thirdparty.login.auth;

import android.app.Activity;

import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

/**
 * Sign-in with WeChat (partner 36). The result arrives through WXEntryActivity, or as an error
 * right away when the WeChat client is missing or too old.
 */
public class WeChatAuthItem extends AuthHandler {
    public static final int PARTNER_ID = 36;

    private final WeChatHelper helper;

    public WeChatAuthItem(Activity activity) {
        super(activity);
        helper = new WeChatHelper(activity, true);
    }

    /** The icon of this sign-in entry. */
    @Override
    public int getPlatformId(boolean weixinFriends) {
        return R.drawable.fx_login_icon_wechat;
    }

    @Override
    public void startAuth() {
        helper.loginWeChat();
    }

    /** WeChat sign-in is offered only when the client is installed. */
    public boolean isSupported() {
        return helper.isInstalled();
    }

    @Override
    public void release() {
        helper.release();
    }
}
