// Stand-in for the Weibo SDK (com.sina.weibo.sdk): not the real SDK; only the members this app calls.
// It answers as a device without the Weibo client.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    /** The Weibo client is never installed here. */
    public static boolean isWbInstall(Context context) {
        return false;
    }
}
