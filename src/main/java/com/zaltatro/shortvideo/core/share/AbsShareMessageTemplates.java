package com.zaltatro.shortvideo.core.share;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of an activity's share channel set: a subclass builds the channel items by type and
 * tells whether sharing is supported; this class answers the share-panel queries from them.
 */
public abstract class AbsShareMessageTemplates implements com.zaltatro.shortvideo.core.listener.ActivityListener {

    protected final Activity hostActivity;

    public AbsShareMessageTemplates(Activity activity) {
        this.hostActivity = activity;
    }

    public abstract boolean isSupported();

    public abstract List<? extends ShareItem> createItems(int... types);

    public abstract List<? extends ShareItem> createDefaultItems();

    public abstract ShareItem createItem(int type);

    @Override
    public abstract void dispatchActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public boolean isAvailable() {
        return isSupported();
    }

    @Override
    public ShareItem getShareItem(int type) {
        return createItem(type);
    }

    @Override
    public List<ShareItem> getShareItems(int... types) {
        List<? extends ShareItem> items = createItems(types);
        return items == null ? new ArrayList<ShareItem>() : new ArrayList<ShareItem>(items);
    }

    @Override
    public List<ShareItem> getItems(int... types) {
        return getShareItems(types);
    }

    @Override
    public List<ShareItem> getAllItems() {
        List<? extends ShareItem> items = createDefaultItems();
        return items == null ? new ArrayList<ShareItem>() : new ArrayList<ShareItem>(items);
    }
}
