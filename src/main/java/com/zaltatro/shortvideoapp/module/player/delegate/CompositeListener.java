/*
 * Fans out each PlayerCallback call to a list of delegates, in the order they were added, so one
 * page can run several presenters behind a single callback. Null delegates are ignored on add.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理Fragment对列表页的回调
 */
public class CompositeListener implements PlayerCallback {

    /**
     * Duplicates are not checked, so a delegate added twice receives each call twice.
     */
    protected List<PlayerCallback> delegates = new ArrayList<>();

    public void addDelegate(PlayerCallback callback) {
        if (callback != null) {
            delegates.add(callback);
        }
    }

    /**
     * Returns the list itself, so a caller that changes it also changes who receives later calls.
     */
    public List<PlayerCallback> getDelegates() {
        return delegates;
    }

    @Override
    public void onPause() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onPause();
        }
    }

    @Override
    public void onResume() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onResume();
        }
    }

    @Override
    public void onStop() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onStop();
        }
    }

    @Override
    public void onStart() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onDestroy();
        }
    }

    @Override
    public int getId() {
        // The id is this composite's own identity hash code, not that of any delegate.
        return hashCode();
    }

    @Override
    public void onViewDetached() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onViewDetached();
        }
    }

    @Override
    public void onViewCreated(View view) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onViewCreated(view);
        }
    }

    /**
     * Left empty: changes in hidden state are not passed on to delegates.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {

    }

    @Override
    public void onLevelChanged(int current) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onLevelChanged(current);
        }
    }

    @Override
    public void onRefresh() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onRefresh();
        }
    }

    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean fromCreateView) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.setOpusInfo(opusInfo, fastScrolling, fromCreateView);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.setVisibleToUser(isVisibleToUser, fastScrolling);
        }
    }

    @Override
    public void onConnectionChanged(boolean success) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onConnectionChanged(success);
        }
    }

    @Override
    public void onReset() {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onReset();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStatusChanged(int newStatus) {
        for (PlayerCallback playerCallback : delegates) {
            playerCallback.onStatusChanged(newStatus);
        }
    }

    /**
     * Stops at the first delegate that reports the back press as handled, and later delegates are
     * not asked. With no delegates, false is returned.
     */
    @Override
    public boolean handleBackPressed() {
        for (PlayerCallback playerCallback : delegates) {
            if (playerCallback.handleBackPressed()) {
                return true;
            }
        }
        return false;
    }

}
