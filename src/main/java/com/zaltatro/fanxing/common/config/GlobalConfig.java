package com.zaltatro.fanxing.common.config;

/**
 * Process-wide display state shared by the players.
 */
public final class GlobalConfig {
    private GlobalConfig() {
    }

    /** The players run full screen; in the stand-alone app they do. */
    public static boolean isFullScreen = AppConfig.isStandalone;
}
