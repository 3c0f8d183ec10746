package com.zaltatro.shortvideoapp.module.topiccollection.service;

import com.zaltatro.shortvideoapp.common.presenter.Service;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import java.util.List;

/**
 * The topic a topic page shows, shared by its presenters and the "shoot with this topic" dialog.
 */
public interface TopicCacheService extends Service {

    String getTopicId();

    void setTopicId(String topicId);

    String getTopicTitle();

    String getTopicContent();

    String getTopicCover();

    List<AudioEntity> getAudioList();

    /** Takes over the loaded detail of the topic. */
    void update(TopicDetailListEntity detail);

    TopicDetailListEntity getTopicDetail();
}
