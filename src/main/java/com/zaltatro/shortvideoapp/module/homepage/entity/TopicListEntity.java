package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic of the topic list: its id, title, mark (label), number of participants and the first
 * videos made for it.
 */
public class TopicListEntity implements AreaInfo {
    private String id;
    private String title;
    private String mark;
    private int participants;
    private List<TopicEntity> videos;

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

    public List<TopicEntity> getVideos() {
        if (videos == null) {
            videos = new ArrayList<TopicEntity>();
        }
        return videos;
    }
}
