package com.zaltatro.fanxing.common.config;

/**
 * Feature switches of the app.
 */
public final class GlobalSwitches {
    private GlobalSwitches() {
    }

    /** The "love" option (send a like with a comment) is offered in the comment input. */
    public static boolean loveEnabled = true;
}
