/*
 * Builds share channel items from integer type codes and remembers the latest item made for each
 * code, so that activity results can be routed back to them. createItems and createDefaultItems
 * both go through createItem, which fills the shareItems map as a side effect.
 * dispatchActivityResult then forwards to every non-null stored item, so results reach only items
 * created through this object.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.sdk.social.share.EditShareItem;
import com.zaltatro.fanxing.sdk.social.share.MoreShareItem;
import com.zaltatro.fanxing.sdk.social.share.QqShareItem;
import com.zaltatro.fanxing.sdk.social.share.QzoneShareItem;
import com.zaltatro.fanxing.sdk.social.share.WechatFriendShareItem;
import com.zaltatro.fanxing.sdk.social.share.WechatFavoriteShareItem;
import com.zaltatro.fanxing.sdk.social.share.WeiboShareItem;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideo.core.share.AbsShareMessageTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share channel
 */
public class ShareTemplates extends AbsShareMessageTemplates {
    private Activity activity;
    /**
     * Keyed by type code and filled only by createItem.
     */
    protected Map<Integer, ShareItem> shareItems;

    public ShareTemplates(Activity activity) {
        super(activity);
        this.activity = activity;
        shareItems = new HashMap<Integer, ShareItem>();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public List<ShareItem> createItems(int... types) {
        List<ShareItem> items = new ArrayList<ShareItem>();
        // A null varargs array gives an empty list, and codes with no matching item are dropped
        // from the list.
        if (types != null) {
            for (int t : types) {
                ShareItem item = createItem(t);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public List<ShareItem> createDefaultItems() {
        // This order becomes the list order: codes 3, 4, 1, 2 and 5, then 10 and 12. Code 11 is
        // accepted by createItem but is not part of the default set.
        return createItems(3, 4, 1, 2, 5, 10, 12);
    }

    @Override
    public ShareItem createItem(int type) {
        ShareItem shareItem = null;
        switch (type) {
            case 1:
                shareItem = new QqShareItem(activity);
                break;
            case 2:
                shareItem = new QzoneShareItem(activity);
                break;
            case 3:
                shareItem = new WeiboShareItem(activity);
                break;
            case 4:
                shareItem = new WechatFavoriteShareItem(activity);
                break;
            case 5:
                shareItem = new WechatFriendShareItem(activity);
                break;
            case 10:
                shareItem = new EditShareItem(activity);
                break;
            case 11:
                shareItem = new com.zaltatro.shortvideoapp.module.player.entity.LocalVideoShareItem(activity);
                break;
            case 12:
                shareItem = new MoreShareItem(activity);
                break;
            default:
                break;
        }
        // Storing happens even for an unknown code, whose value is null. A repeated code
        // overwrites the earlier item, so only the newest instance for each code receives activity
        // results.
        if (shareItems != null) {
            shareItems.put(type, shareItem);
        }
        return shareItem;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareItems != null) {
            for (ShareItem shareItem : shareItems.values()) {
                // unknown types are stored as null
                if (shareItem != null) {
                    shareItem.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
