package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;

import java.util.List;

/**
 * One comment of a video, as the comment service returns it: who wrote it and when, its text, the
 * comment it replies to (pid, puser, pcontent), its likes, and the users it mentions.
 * special_child_id is the comment service's id of the video the comment belongs to.
 */
public class SVComment implements AreaInfo {
    public String id;
    public String special_child_id;
    public String content;
    /** Publish time, "yyyy-MM-dd HH:mm:ss". */
    public String addtime;
    public long user_id;
    public String user_name;
    public String user_pic;
    public int star_v_status;
    /** Id of the comment this one replies to; 0 for a top-level comment. */
    public long pid;
    /** Author and text of the comment replied to. */
    public String puser;
    public String pcontent;
    /** Cover of the video (shown in message lists). */
    public String video_cover;
    public Like like;
    public List<AtUserEntity> mAtUserList;

    /**
     * Likes of a comment, and whether the viewer is one of them.
     */
    public static class Like implements AreaInfo {
        public int count;
        public boolean haslike;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SVComment)) {
            return false;
        }
        SVComment other = (SVComment) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
