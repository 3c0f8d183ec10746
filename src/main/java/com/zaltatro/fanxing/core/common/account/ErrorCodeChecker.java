package com.zaltatro.fanxing.core.common.account;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;

/**
 * 错误码判断。
 * The server tells which codes mean the account is banned by the system through the config key
 * "system_ban_codes" (codes separated by commas); with no such config no code counts as a ban.
 */
public final class ErrorCodeChecker {

    public static final String KEY_SYSTEM_BAN_CODES = "system_ban_codes";

    /** 未登录 */
    public static final int CODE_NOT_LOGGED_IN = 1100001;
    /** 登录态失效 */
    public static final int CODE_TOKEN_INVALID = 1100005;

    private ErrorCodeChecker() {
    }

    public static boolean isSystemBan(int errorCode) {
        String codes = DKConfigHelper.getString(KEY_SYSTEM_BAN_CODES, "");
        if (TextUtils.isEmpty(codes)) {
            return false;
        }
        for (String part : codes.split(",")) {
            try {
                if (Integer.parseInt(part.trim()) == errorCode) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /** Whether the code means the user has to log in (again). */
    public static boolean isLoginRequired(int errorCode) {
        return errorCode == CODE_NOT_LOGGED_IN || errorCode == CODE_TOKEN_INVALID;
    }
}
