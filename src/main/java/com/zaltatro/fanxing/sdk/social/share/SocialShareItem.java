package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideo.core.channel.ShareItem;

import de.greenrobot.event.EventBus;

/**
 * Base of the share channels: reads the share bundle built by ShareParamsBuilder ("title",
 * "desc", "url", "imgUrl", "imgPath") and posts the outcome as a ShareEvent
 * (0 success, 1 failed, 2 cancelled, 3 client missing).
 */
abstract class SocialShareItem extends ShareItem {

    SocialShareItem(Activity activity) {
        super(activity);
    }

    static String title(Bundle data) {
        return data == null ? "" : data.getString("title", "");
    }

    static String desc(Bundle data) {
        return data == null ? "" : data.getString("desc", "");
    }

    static String url(Bundle data) {
        return data == null ? "" : data.getString("url", "");
    }

    static String imageUrl(Bundle data) {
        if (data == null) {
            return "";
        }
        String path = data.getString("imgPath");
        return path != null && path.length() > 0 ? path : data.getString("imgUrl", "");
    }

    void postSuccess() {
        EventBus.getDefault().post(new ShareEvent(0, getType(), null));
    }

    void postFailed(String message) {
        EventBus.getDefault().post(new ShareEvent(1, message));
    }

    void postCancelled() {
        EventBus.getDefault().post(new ShareEvent(2));
    }
}
