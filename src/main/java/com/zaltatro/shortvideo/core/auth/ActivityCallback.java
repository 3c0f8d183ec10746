package com.zaltatro.shortvideo.core.auth;

/**
 * The third-party sign-in handlers of an activity; see
 * {@link com.zaltatro.shortvideo.core.callback.ActivityCallback}.
 */
public interface ActivityCallback extends com.zaltatro.shortvideo.core.callback.ActivityCallback {
}
