/*
 * Cache record that ties a StreamInfo to a room id and room type and stamps the wall-clock time of
 * creation, which StreamAddrCacheHelper compares against its timeout. The no-argument constructor
 * gives key 0/0 and null stream info.
 */
package com.zaltatro.fanxing.common.streamservice;

import com.zaltatro.shortvideo.common.base.entity.CacheItem;

public class StreamCacheEntity implements CacheItem {

    private long roomid;//房间id
    private int roomType;//房间类型
    private StreamInfo mStreamInfo;//流信息
    private long updateTimes;//更新时的系统时间

    public StreamCacheEntity() {
        this(0, 0, null);
    }

    public StreamCacheEntity(long roomid, int roomType, StreamInfo mStreamInfo) {
        this.roomid = roomid;
        this.roomType = roomType;
        this.mStreamInfo = mStreamInfo;
        // The timestamp is taken at construction, so a cached entry's age is counted from when it
        // was added.
        this.updateTimes = System.currentTimeMillis();
    }

    public long getRoomid() {
        return roomid;
    }

    public int getRoomType() {
        return roomType;
    }

    /**
     * Takes an int, which is widened into the long field; ids outside int range can only be set
     * through the constructor.
     */
    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public StreamInfo getStreamInfo() {
        return mStreamInfo;
    }

    public void setStreamInfo(StreamInfo mStreamInfo) {
        this.mStreamInfo = mStreamInfo;
    }

    public long getUpdateTimes() {
        return updateTimes;
    }

    public void setUpdateTimes(long updateTimes) {
        this.updateTimes = updateTimes;
    }

    /**
     * The cache key is room id and room type together; the stream info plays no part in matching.
     */
    public boolean isSameEntity(long roomid, int roomType) {
        return this.roomid == roomid && this.roomType == roomType;
    }
}
