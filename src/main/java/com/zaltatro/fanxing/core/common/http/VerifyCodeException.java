package com.zaltatro.fanxing.core.common.http;

/**
 * Reported to a request's handler when the server asked for a verification code (header
 * "Verify: true"): the request is not answered until the user has passed the check.
 */
public class VerifyCodeException extends Exception {

    public VerifyCodeException() {
        super("verify code required");
    }

    public VerifyCodeException(String message) {
        super(message);
    }
}
