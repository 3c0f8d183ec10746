package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the follow feed (FocusVideoV2Request): a video of a followed user with the newest
 * comments on it.
 */
public class SvFollowEntity implements AreaInfo {

    private OpusInfo video;
    private List<FocusComment> comments;

    public OpusInfo getVideo() {
        return video;
    }

    public void setVideo(OpusInfo video) {
        this.video = video;
    }

    public List<FocusComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<FocusComment>();
        }
        return comments;
    }

    /**
     * A comment shown under a followed video.
     */
    public static class FocusComment implements AreaInfo {
        public String id;
        public String video_id;
        public long user_id;
        public String user_name;
        public String content;
    }
}
