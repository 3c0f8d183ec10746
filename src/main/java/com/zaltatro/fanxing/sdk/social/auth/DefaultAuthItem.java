package com.zaltatro.fanxing.sdk.social.auth;

import android.app.Activity;

/**
 * The QQ sign-in entry of the third-party login list, always offered.
 */
public class DefaultAuthItem extends com.zaltatro.fanxing.thirdparty.login.auth.DefaultAuthItem {
    public DefaultAuthItem(Activity activity) {
        super(activity);
    }
}
