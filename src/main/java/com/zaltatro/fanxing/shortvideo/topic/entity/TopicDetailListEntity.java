package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * One page of a user's favourite videos, as the favourites protocol returns it:
 * {"hasNext":true,"list":[...]}.
 */
public class TopicDetailListEntity implements AreaInfo {

    private boolean hasNext;
    private List<TopicEntity> list;

    public boolean isHasNext() {
        return hasNext;
    }

    public List<TopicEntity> getList() {
        return list;
    }
}
