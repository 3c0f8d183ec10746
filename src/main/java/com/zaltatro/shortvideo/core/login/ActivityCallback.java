package com.zaltatro.shortvideo.core.login;

/**
 * The third-party sign-in handlers the login screen offers; see
 * {@link com.zaltatro.shortvideo.core.callback.ActivityCallback}.
 */
public interface ActivityCallback extends com.zaltatro.shortvideo.core.callback.ActivityCallback {
}
