package com.zaltatro.fanxing.sdk.social.auth;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.zaltatro.fanxing.thirdparty.helper.SinaHelper;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

/**
 * Sign-in with Weibo (partner 3), offered only while the server config opens it. The outcome is
 * posted as an AuthResult.
 */
public class ConditionalAuthItem extends AuthHandler {
    public static final int PARTNER_ID = 3;

    private final SinaHelper helper;

    public ConditionalAuthItem(Activity activity) {
        super(activity);
        helper = new SinaHelper(activity);
    }

    /** The icon of this sign-in entry. */
    @Override
    public int getPlatformId(boolean weixinFriends) {
        return R.drawable.fx_login_icon_weibo;
    }

    @Override
    public void startAuth() {
        helper.login(new SinaHelper.SinaLoginCallback() {
            @Override
            public void onSuccess(Oauth2AccessToken token, String uid) {
                postAuthSuccess(PARTNER_ID, uid, token.getToken(), null);
            }

            @Override
            public void onCancel() {
                postAuthCancel(PARTNER_ID);
            }

            @Override
            public void onError(String errorMsg) {
                postAuthError(PARTNER_ID, errorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }
}
