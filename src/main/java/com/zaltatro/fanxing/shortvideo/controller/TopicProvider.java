package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

/**
 * The topics a video can join: the ones offered for a song (audio id 0 for none) and the ones
 * found by a search.
 */
public interface TopicProvider {

    void loadTopics(int audioId, TopicCallback callback);

    void searchTopics(String keyword, int audioId, TopicCallback callback);

    /**
     * Hears the topics, or why there are none.
     */
    interface TopicCallback {
        void onSuccess(List<TopicEntity> topics);

        void onFail(String message);

        default void onTopicsLoaded(List<TopicEntity> topics) {
            onSuccess(topics);
        }

        default void onLoadFailed(String message) {
            onFail(message);
        }
    }
}
