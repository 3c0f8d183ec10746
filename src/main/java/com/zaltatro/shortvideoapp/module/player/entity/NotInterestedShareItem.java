package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;

/**
 * "Not interested" in the share panel of a feed video (type 13): the feed drops the video and
 * recommends fewer like it (event 125 with the video id).
 */
public class NotInterestedShareItem extends ShareItem {

    public NotInterestedShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_more;
    }

    @Override
    public String getTitle() {
        return "不感兴趣";
    }

    @Override
    public void share(Bundle data) {
        String videoId = data != null ? data.getString("key_video_id") : null;
        if (videoId == null || !(activity instanceof FacadeHost)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra_key_string", videoId);
        ((FacadeHost) activity).dispatchEvent(125, args);
    }
}
