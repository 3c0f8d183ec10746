package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

/** The application context, set by the first screen that starts (and read where none is at hand). */
public final class AppContextHolder {

    private static volatile Context appContext;

    private AppContextHolder() {
    }

    public static void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
