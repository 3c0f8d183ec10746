package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.shortvideo.R;

/**
 * Share to WeChat moments (type 4). WeChatHelper posts the missing-client event; the outcome of a sent
 * share comes back through WXEntryActivity.
 */
public class WechatFavoriteShareItem extends SocialShareItem {
    private final WeChatHelper helper;

    public WechatFavoriteShareItem(Activity activity) {
        super(activity);
        helper = new WeChatHelper(activity, false);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_moments;
    }

    @Override
    public String getTitle() {
        return "朋友圈";
    }

    @Override
    public void share(Bundle data) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = title(data);
        message.description = desc(data);
        helper.shareToTimeline(message);
    }

    @Override
    public void release() {
        helper.release();
    }
}
