/*
 * Collects the auth handlers this device can use and passes activity results and release calls on
 * to each of them. The constructor builds the list once, and the other methods only walk it.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.sdk.social.auth.ConditionalAuthItem;
import com.zaltatro.fanxing.sdk.social.auth.DefaultAuthItem;
import com.zaltatro.fanxing.sdk.social.auth.WechatAuthItem;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.core.login.ActivityCallback;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the available third-party auth items
 */
public class ShareManager implements ActivityCallback {
    List<AuthHandler> items;

    public ShareManager(Activity activity) {
        items = new ArrayList<AuthHandler>();
        WechatAuthItem wechat = new WechatAuthItem(activity);
        // The first item is kept only when it reports itself as supported, and the second only
        // when ServiceConfig enables it.
        if (wechat.isSupported()) {
            items.add(wechat);
        }
        if (ServiceConfig.isSinaLoginWayOpen()) {
            items.add(new ConditionalAuthItem(activity));
        }
        // This one is added unconditionally and last, so the list is never empty and it always
        // follows the optional items.
        items.add(new DefaultAuthItem(activity));
    }

    @Override
    public List<AuthHandler> getItems() {
        // Returns the live field rather than a copy, so any change a caller makes is seen by later
        // dispatch and release calls.
        return items;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (AuthHandler item : items) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        for (AuthHandler item : items) {
            item.release();
        }
    }
}
