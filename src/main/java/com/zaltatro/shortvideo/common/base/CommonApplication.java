package com.zaltatro.shortvideo.common.base;

import android.content.Context;

/**
 * The application context, for code without a context of its own.
 */
public final class CommonApplication {

    private CommonApplication() {
    }

    public static Context getContext() {
        return AppGlobal.getApplication();
    }
}
