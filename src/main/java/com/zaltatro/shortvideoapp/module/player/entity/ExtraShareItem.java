package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

/**
 * "Screenshot share" of the video share panel (type 11): asks the player page to capture the video
 * with its share link (SVCaptureStartEvent); the page then offers the picture to share.
 */
public class ExtraShareItem extends ShareItem {

    public ExtraShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_more;
    }

    @Override
    public String getTitle() {
        return "截图分享";
    }

    @Override
    public void share(Bundle data) {
        if (data == null) {
            return;
        }
        EventBus.getDefault().post(new SVCaptureStartEvent(data.getString("key_video_id"),
                data.getString("key_share_url")));
    }
}
