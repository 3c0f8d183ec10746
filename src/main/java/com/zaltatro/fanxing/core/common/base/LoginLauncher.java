package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;

/** Opens the login screen for a result (see PageRouter). */
public final class LoginLauncher {

    private LoginLauncher() {
    }

    public static void startLogin(Activity activity, int requestCode) {
        PageRouter.startLoginForActivity(activity, requestCode);
    }
}
