/*
 * Carries whether a dynamics item was liked or unliked, together with its id.
 */
package com.zaltatro.shortvideoapp.module.player.event;

/**
 * 喜欢或者取消喜欢的事件
 */
public class LikeEvent {
    public boolean isLike;//喜欢或者取消喜欢
    public String dynamicsId;

    public LikeEvent(boolean isLike, String dynamicsId) {
        this.isLike = isLike;
        this.dynamicsId = dynamicsId;
    }

}
