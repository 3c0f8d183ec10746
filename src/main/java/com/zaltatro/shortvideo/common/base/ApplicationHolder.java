package com.zaltatro.shortvideo.common.base;

import android.content.Context;

/**
 * The application context, for code without a context of its own.
 */
public final class ApplicationHolder {

    private ApplicationHolder() {
    }

    public static Context getContext() {
        return AppGlobal.getApplication();
    }
}
