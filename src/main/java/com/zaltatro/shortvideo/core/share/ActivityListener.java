package com.zaltatro.shortvideo.core.share;

import android.content.Intent;

import java.util.List;

/**
 * The share channels available to an activity (see AppDelegate.getActivityListener).
 */
public interface ActivityListener {

    /**
     * False when sharing is not possible at all.
     */
    boolean isAvailable();

    /**
     * The channel of the type, or null.
     */
    ShareItem getShareItem(int type);

    /**
     * The channels of the types, in that order; unknown types are left out.
     */
    List<ShareItem> getShareItems(int... types);

    List<ShareItem> getItems(int... types);

    /**
     * The default channels.
     */
    List<ShareItem> getAllItems();

    default List<ShareItem> getDefaultItems() {
        return getAllItems();
    }

    default List<ShareItem> getItemsByType(int... types) {
        return getShareItems(types);
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data);
}
