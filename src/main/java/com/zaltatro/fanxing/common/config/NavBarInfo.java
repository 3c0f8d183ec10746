package com.zaltatro.fanxing.common.config;

import android.content.res.Resources;

/**
 * The system navigation bar of this device, read from the system resources.
 */
public final class NavBarInfo {
    private NavBarInfo() {
    }

    /** Whether the device shows a software navigation bar. */
    public static boolean hasNavBar = readHasNavBar();

    /** Its height in pixels, 0 without one. */
    public static int navBarHeight = hasNavBar ? readNavBarHeight() : 0;

    private static boolean readHasNavBar() {
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            return id > 0 && res.getBoolean(id);
        } catch (Exception e) {
            return false;
        }
    }

    private static int readNavBarHeight() {
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
