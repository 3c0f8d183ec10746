package com.zaltatro.fanxing.sdk.social.auth;

import android.app.Activity;

import com.zaltatro.fanxing.thirdparty.login.auth.WeChatAuthItem;

/**
 * The WeChat sign-in entry of the third-party login list.
 */
public class WechatAuthItem extends WeChatAuthItem {
    public WechatAuthItem(Activity activity) {
        super(activity);
    }
}
