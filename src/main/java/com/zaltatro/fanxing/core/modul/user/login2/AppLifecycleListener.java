/*
 * Lazily created singleton implementing the shared UserHelper interface; its showLogin call logs
 * the user out through this package's UserHelper class.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import android.content.Context;

import com.zaltatro.common.shortvideo.helper.UserHelper;

public class AppLifecycleListener implements UserHelper {

    private AppLifecycleListener() {
    }

    public static AppLifecycleListener getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void showLogin(Context context) {
        // Fully qualified because the simple name UserHelper refers to the imported interface.
        com.zaltatro.fanxing.core.modul.user.login2.UserHelper.logout(context);
    }

    private static class SingletonHolder {
        private static final AppLifecycleListener INSTANCE = new AppLifecycleListener();
    }
}
