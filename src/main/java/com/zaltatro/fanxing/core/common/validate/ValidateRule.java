package com.zaltatro.fanxing.core.common.validate;

/**
 * One input check for {@link StringValidate}: the check's name, its arguments, the message (e.g.
 * a string id) to show when it fails, and the check result that counts as failing (true unless
 * given: "isEmpty" fails when true, "validateLength" is given false and fails when false).
 */
public class ValidateRule<T> {
    public final boolean failWhen;
    public final String method;
    public final T message;
    /** The same message under the names the screens read. */
    public final T messageId;
    public final T errorTip;
    public final Object[] args;

    public ValidateRule(String method, T message, Object... args) {
        this(true, method, message, args);
    }

    public ValidateRule(boolean failWhen, String method, T message, Object... args) {
        this.failWhen = failWhen;
        this.method = method;
        this.message = message;
        this.messageId = message;
        this.errorTip = message;
        this.args = args == null ? new Object[0] : args;
    }
}
