package com.zaltatro.fanxing.common.config;

/**
 * Sizes the player pages lay themselves out with.
 */
public final class LayoutConfig {
    private LayoutConfig() {
    }

    /** Height of the system navigation bar, which the player keeps clear of. */
    public static int navBarHeight = NavBarInfo.navBarHeight;

    /** The player shows a comment bar below the video. */
    public static boolean commentBarEnabled = AppConfig.fullscreenCommentEnabled;
}
