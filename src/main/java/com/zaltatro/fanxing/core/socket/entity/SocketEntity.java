package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.model.entity.CacheItem;

/** Header of a live-room socket message: command, room, sender, receiver and time (s). */
public class SocketEntity implements CacheItem {
    public int cmd;
    public long roomid;
    public long senderid;
    public long receiverid;
    public long time;
}
