package com.zaltatro.fanxing.core.common.helper;

/**
 * 点击节流，同 {@link com.zaltatro.fanxing.core.common.login.LoginChecker}（其静态方法经此名可用）。
 */
public class LoginChecker extends com.zaltatro.fanxing.core.common.login.LoginChecker {

    protected LoginChecker() {
    }
}
