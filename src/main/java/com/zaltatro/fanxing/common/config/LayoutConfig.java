package com.zaltatro.fanxing.common.config;

/**
 * Sizes the player pages lay themselves out with.
 */
public final class LayoutConfig {
    private LayoutConfig() {
    }

    /** Height of the system navigation bar, which the player keeps clear of. */
    public static int navBarHeight = NavBarInfo.navBarHeight;

    /**
     * The player shows a comment bar below the video. Off in this app: the home feed's pages then
     * keep their side menu and barrage row clear of the tab bar (PlayerFragment), and the single
     * player takes comments from the comment entry of its barrage row. The bunch viewer's full-screen
     * comment bar follows AppConfig.fullscreenCommentEnabled.
     */
    public static boolean commentBarEnabled = false;
}
