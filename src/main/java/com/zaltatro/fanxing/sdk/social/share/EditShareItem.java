package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.shortvideo.R;

/**
 * Copy the share link to the clipboard (type 10).
 */
public class EditShareItem extends SocialShareItem {

    public EditShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_link;
    }

    @Override
    public String getTitle() {
        return "复制链接";
    }

    @Override
    public void share(Bundle data) {
        String link = url(data);
        if (TextUtils.isEmpty(link)) {
            postFailed("没有可复制的链接");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            postFailed(null);
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(title(data), link));
        Toast.makeText(activity, R.string.fx_share_copy_url_success, Toast.LENGTH_SHORT).show();
        postSuccess();
    }
}
