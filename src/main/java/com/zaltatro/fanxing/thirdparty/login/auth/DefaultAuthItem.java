package com.zaltatro.fanxing.thirdparty.login.auth;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

/**
 * Sign-in with QQ (partner 1), the entry always offered. The outcome is posted as an AuthResult.
 */
public class DefaultAuthItem extends AuthHandler {
    public static final int PARTNER_ID = 1;

    private final QqShareHelper helper;

    public DefaultAuthItem(Activity activity) {
        super(activity);
        helper = new QqShareHelper(activity);
    }

    /** The icon of this sign-in entry. */
    @Override
    public int getPlatformId(boolean weixinFriends) {
        return R.drawable.fx_login_icon_qq;
    }

    @Override
    public void startAuth() {
        helper.loginQq(new QqShareHelper.QqLoginCallback() {
            @Override
            public void onSuccess(String accessToken, String openId) {
                postAuthSuccess(PARTNER_ID, openId, accessToken, null);
            }

            @Override
            public void onError(String error) {
                postAuthError(PARTNER_ID, error);
            }

            @Override
            public void onCancel() {
                postAuthCancel(PARTNER_ID);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        helper.release();
    }
}
