package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A topic a user made or joined: id, title, description and how many users take part.
 */
public class UserTopicEntity implements AreaInfo {

    private String id;
    private String title;
    private String mark;
    private int participants;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }
}
