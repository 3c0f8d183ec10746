package com.zaltatro.shortvideo.core.callback;

import android.content.Intent;

import com.zaltatro.shortvideo.core.auth.AuthHandler;

import java.util.List;

/**
 * The third-party sign-in handlers of an activity (see AppDelegate.getActivityCallback): the
 * handlers to offer, the activity results they wait for, and their release.
 */
public interface ActivityCallback {

    List<AuthHandler> getItems();

    void dispatchActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    default List<AuthHandler> getAuthItems() {
        return getItems();
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchActivityResult(requestCode, resultCode, data);
    }
}
