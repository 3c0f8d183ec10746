package com.zaltatro.shortvideo.common.user;

import com.zaltatro.shortvideo.common.app.BaseCommonApplication;

/**
 * The user flag reported with events: whether the main process runs in the foreground ("1"),
 * in the background ("2"), or neither ("").
 */
public final class UserFlagHelper {

    private UserFlagHelper() {
    }

    public static String getProcessFlag() {
        return BaseCommonApplication.getProcessFlag();
    }
}
