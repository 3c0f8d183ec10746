package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.zaltatro.fanxing.thirdparty.helper.SinaHelper;
import com.zaltatro.shortvideo.R;

/**
 * Share to Weibo (type 3). SinaHelper posts the outcome, or the missing-client event.
 */
public class WeiboShareItem extends SocialShareItem {
    private final SinaHelper helper;

    public WeiboShareItem(Activity activity) {
        super(activity);
        helper = new SinaHelper(activity);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_weibo;
    }

    @Override
    public String getTitle() {
        return "微博";
    }

    @Override
    public void share(Bundle data) {
        helper.share(new WeiboMultiMessage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }
}
