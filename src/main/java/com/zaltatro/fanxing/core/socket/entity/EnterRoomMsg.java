package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.model.entity.CacheItem;

/** Someone entered the live room (cmd 201); wellcomes is the welcome text, "%nick" the name. */
public class EnterRoomMsg extends SocketEntity {

    public Content content;

    public static class Content implements CacheItem {
        public String nickname;
        public long userid;
        public String wellcomes;
    }
}
