package com.zaltatro.fanxing.sdk.social.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.shortvideo.R;

/**
 * Share through any app of the device, by the system share sheet (type 12).
 */
public class MoreShareItem extends SocialShareItem {

    public MoreShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_more;
    }

    @Override
    public String getTitle() {
        return "更多";
    }

    @Override
    public void share(Bundle data) {
        String title = title(data);
        String link = url(data);
        String text = TextUtils.isEmpty(link) ? title : (TextUtils.isEmpty(title) ? link : title + " " + link);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(send, getTitle()));
            postSuccess();
        } catch (ActivityNotFoundException e) {
            postFailed(null);
        }
    }
}
