package com.zaltatro.fanxing.modul.account.sina.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token in the preferences file of the Weibo SDK, so that
 * AccessTokenKeeper.clear removes it on logout.
 */
public final class SinaTokenStore {
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    private SinaTokenStore() {
    }

    public static void save(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_IN, token.getExpiresTime())
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AccessTokenKeeper.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
