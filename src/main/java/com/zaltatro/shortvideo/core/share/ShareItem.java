package com.zaltatro.shortvideo.core.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One share channel (WeChat, QQ, Weibo, copy link, ...) shown in a share panel: its type id,
 * icon and title, and the share itself with the data bundle built by ShareParamsBuilder.
 * Type ids: 1 QQ, 2 Qzone, 3 Weibo, 4 WeChat moments, 5 WeChat friend, 10 copy link/edit,
 * 11 local video, 12 more, 13 and up app-specific actions.
 */
public abstract class ShareItem {

    protected final Activity activity;

    public ShareItem(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract int getType();

    /**
     * Drawable resource of the icon.
     */
    public abstract int getIcon();

    public abstract String getTitle();

    /**
     * Shares the data of the bundle through this channel.
     */
    public abstract void share(Bundle data);

    public int getIconResId() {
        return getIcon();
    }

    public String getName() {
        return getTitle();
    }

    public String getText() {
        return getTitle();
    }

    /**
     * False when the channel's app is not installed or not usable.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * Result of an activity this channel started (SDK share screens).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
