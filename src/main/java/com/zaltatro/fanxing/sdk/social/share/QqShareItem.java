package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.shortvideo.R;

/**
 * Share to a QQ chat (type 1).
 */
public class QqShareItem extends SocialShareItem {
    private final QqShareHelper helper;

    public QqShareItem(Activity activity) {
        super(activity);
        helper = new QqShareHelper(activity);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_qq;
    }

    @Override
    public String getTitle() {
        return "QQ";
    }

    @Override
    public void share(Bundle data) {
        helper.shareToQQ(toQqParams(data), new QqShareHelper.QqShareCallback() {
            @Override
            public void onSuccess() {
                postSuccess();
            }

            @Override
            public void onError(String error) {
                postFailed(error);
            }

            @Override
            public void onCancel() {
                postCancelled();
            }
        });
    }

    /** The QQ SDK's share keys: a link card with title, summary, target URL and image. */
    static Bundle toQqParams(Bundle data) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title(data));
        params.putString("summary", desc(data));
        params.putString("targetUrl", url(data));
        params.putString("imageUrl", imageUrl(data));
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        helper.release();
    }
}
