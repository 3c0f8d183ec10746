package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.shortvideo.R;

/**
 * Share to Qzone (type 2).
 */
public class QzoneShareItem extends SocialShareItem {
    private final QqShareHelper helper;

    public QzoneShareItem(Activity activity) {
        super(activity);
        helper = new QqShareHelper(activity);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_qzone;
    }

    @Override
    public String getTitle() {
        return "QQ空间";
    }

    @Override
    public void share(Bundle data) {
        helper.shareToQzone(QqShareItem.toQqParams(data), new QqShareHelper.QzoneShareCallback() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        helper.release();
    }
}
