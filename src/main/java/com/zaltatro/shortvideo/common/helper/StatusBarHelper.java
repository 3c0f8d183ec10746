package com.zaltatro.shortvideo.common.helper;

import android.app.Activity;

/**
 * Status bar icon mode of a page drawn behind the status bar: dark icons when true.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void setStatusBarMode(Activity activity, boolean darkIcons) {
        WindowHelper.apply(activity, darkIcons);
    }
}
