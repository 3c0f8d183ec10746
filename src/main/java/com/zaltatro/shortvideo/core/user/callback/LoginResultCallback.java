package com.zaltatro.shortvideo.core.user.callback;

/**
 * Result callback of one login method (password, SMS code, third party); the same results as
 * {@link LoginCallback}.
 */
public abstract class LoginResultCallback extends LoginCallback {
}
