package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;

/**
 * "Report" in the share panel of a feed video (type 13): opens the report screen for the video.
 */
public class ReportShareItem extends ShareItem {

    public ReportShareItem(Activity activity) {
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
        return "举报";
    }

    @Override
    public void share(Bundle data) {
        String videoId = data != null ? data.getString("key_video_id") : null;
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.setId(videoId);
        PageRouter.openUserReport(activity, opusInfo, -1);
    }
}
