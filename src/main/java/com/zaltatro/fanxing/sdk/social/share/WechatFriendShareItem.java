package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.shortvideo.R;

/**
 * Share to a WeChat chat (type 5). WeChatHelper posts the missing-client event; the outcome of a sent
 * share comes back through WXEntryActivity.
 */
public class WechatFriendShareItem extends SocialShareItem {
    private final WeChatHelper helper;

    public WechatFriendShareItem(Activity activity) {
        super(activity);
        helper = new WeChatHelper(activity, false);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_wechat;
    }

    @Override
    public String getTitle() {
        return "微信好友";
    }

    @Override
    public void share(Bundle data) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = title(data);
        message.description = desc(data);
        helper.shareToSession(message);
    }

    @Override
    public void release() {
        helper.release();
    }
}
