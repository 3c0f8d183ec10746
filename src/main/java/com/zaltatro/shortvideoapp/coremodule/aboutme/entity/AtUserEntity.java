package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A user mentioned in a comment. index is the 1-based ordinal of the mention's '@' among all '@'
 * characters of the comment text (not a character offset); nick_name follows that '@'.
 */
public class AtUserEntity implements AreaInfo {
    public int index;
    public long kugou_id;
    public String nick_name;

    public AtUserEntity() {
    }

    public AtUserEntity(int index, long kugouId, String nickName) {
        this.index = index;
        this.kugou_id = kugouId;
        this.nick_name = nickName;
    }
}
