package com.zaltatro.shortvideoapp.module.topiccollection.service;

import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import java.util.ArrayList;
import java.util.List;

public class TopicCacheServiceImpl implements TopicCacheService {

    private String topicId;
    private String topicTitle;
    private String topicContent;
    private String topicCover;
    private final List<AudioEntity> audioList = new ArrayList<AudioEntity>();
    private TopicDetailListEntity detail;

    @Override
    public String getTopicId() {
        return topicId;
    }

    @Override
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String getTopicTitle() {
        return topicTitle;
    }

    @Override
    public String getTopicContent() {
        return topicContent;
    }

    @Override
    public String getTopicCover() {
        return topicCover;
    }

    @Override
    public List<AudioEntity> getAudioList() {
        return audioList;
    }

    /**
     * The cover is the topic's own, else the cover of its first video.
     */
    @Override
    public void update(TopicDetailListEntity detail) {
        if (detail == null) {
            return;
        }
        this.detail = detail;
        if (!TextUtils.isEmpty(detail.getId())) {
            topicId = detail.getId();
        }
        topicTitle = detail.getTitle();
        topicContent = detail.getMark();
        topicCover = detail.getCover();
        if (TextUtils.isEmpty(topicCover) && !detail.getVideos().getList().isEmpty()) {
            OpusInfo first = detail.getVideos().getList().get(0);
            if (first != null) {
                topicCover = first.getListShowCover();
            }
        }
        audioList.clear();
        audioList.addAll(detail.getAudios());
    }

    @Override
    public TopicDetailListEntity getTopicDetail() {
        return detail;
    }
}
