package com.zaltatro.shortvideoapp.module.homepage.entity;

/**
 * A row of the topic list: its view type (1 a topic, 2 the banner, 3 the "create topic" row) and
 * what it shows (a TopicListEntity, the banner list, or nothing).
 */
public class TopicListWrapper {
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_CREATE = 3;

    private final int viewHoldType;
    private final Object entity;

    public TopicListWrapper(int viewHoldType, Object entity) {
        this.viewHoldType = viewHoldType;
        this.entity = entity;
    }

    public int getViewHoldType() {
        return viewHoldType;
    }

    public Object getEntity() {
        return entity;
    }
}
