package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

/**
 * The hot searches shown before typing: hot keywords (tags) and hot topics.
 */
public class SearchHotEntity implements AreaInfo, java.io.Serializable {

    private List<String> tags;
    private List<TopicEntity> topics;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<TopicEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicEntity> topics) {
        this.topics = topics;
    }
}
