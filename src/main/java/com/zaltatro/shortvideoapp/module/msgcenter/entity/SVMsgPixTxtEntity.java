package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A message of the assistant / system lists. msg_type picks its row layout (0 big picture,
 * 1 small picture, 2 video, 3 text, 6 upload appeal, 7 montage like, 8 appointment); action_type
 * what a tap opens, with the targets in extra. create_time is in seconds.
 */
public class SVMsgPixTxtEntity implements AreaInfo {
    public String id;
    public int msg_type;
    public int action_type;
    public String title;
    public String content;
    public String img;
    public long create_time;
    public Extra extra;

    public int getMsgTypeId() {
        return msg_type;
    }

    /**
     * Targets of a message tap.
     */
    public static class Extra implements AreaInfo {
        public String topicId;
        public String videoId;
        public String oriVideoId;
        public String activityUrl;
        public String audio_id;
        public String user_audio_id;
        public String vip_code;
        public String event;
        public long lvid;
        public String[] covers;
    }
}
