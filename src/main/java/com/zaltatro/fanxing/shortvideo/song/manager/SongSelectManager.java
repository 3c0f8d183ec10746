package com.zaltatro.fanxing.shortvideo.song.manager;

import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;

/**
 * Remembers the topic the recording was started for, so that the song pickers and the preview
 * can offer the topic's songs.
 */
public class SongSelectManager {

    private static final SongSelectManager instance = new SongSelectManager();

    private volatile VideoTopicExtraInfoEntity topicInfo;

    private SongSelectManager() {
    }

    public static SongSelectManager getInstance() {
        return instance;
    }

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void setTopic(VideoTopicExtraInfoEntity topic) {
        setTopicInfo(topic);
    }
}
