package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.ShortVideoShareController;
import com.zaltatro.shortvideo.core.share.ShareItem;

/**
 * The share channels shown when a video has been published: a tap shares the published video
 * (its page, title and cover) through that channel.
 */
public class ShareAdapter extends com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.ShareAdapter {

    private final ShortVideoShareController shareController;

    public ShareAdapter(Activity activity) {
        this(activity, new ShortVideoShareController(activity));
    }

    private ShareAdapter(Activity activity, ShortVideoShareController controller) {
        super(activity, itemWidth(activity), listenerFor(controller));
        this.shareController = controller;
        setData(controller.getItems());
    }

    private static int itemWidth(Activity activity) {
        return (int) (48 * activity.getResources().getDisplayMetrics().density);
    }

    private static OnShareItemClickListener listenerFor(final ShortVideoShareController controller) {
        return new OnShareItemClickListener() {
            @Override
            public void onShareItemClick(ShareItem item) {
                controller.onItemClick(item);
            }
        };
    }

    /**
     * What is shared: the author, the title (with the topic as #topic#), the song, the video and
     * its cover.
     */
    public void setShareInfo(String nickName, String title, String songName, String topicTitle,
                             String opusId, String coverUrl) {
        shareController.setNickName(nickName == null ? "" : nickName);
        shareController.setSongName(songName == null ? "" : songName);
        shareController.setVideoId(opusId);
        String text = title == null ? "" : title;
        if (!TextUtils.isEmpty(topicTitle)) {
            text = text + "#" + topicTitle + "#";
        }
        shareController.setTitle(text);
        shareController.setDescription(text);
        shareController.setImagePath(coverUrl);
    }

    public void release() {
        shareController.dismissDialog();
        shareController.onDestroy();
    }
}
