/*
 * Process-wide cache of stream info keyed by room id and room type, holding at most 200 entries
 * that expire a configurable time after they were added. Adding replaces any entry with the same
 * key and, when the list is full, evicts the oldest; a lookup checks expiry lazily and removes a
 * stale entry instead of returning it. All list access goes through the Lock object, so the three
 * public cache methods can be called from any thread.
 */
package com.zaltatro.fanxing.common.streamservice;

import com.zaltatro.fanxing.core.common.base.RemoteConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Iterator;

public enum  StreamAddrCacheHelper {
    INSTANCE;
    private static final int MAX_CACHE_SIZE = 200;
    private static final String TAG = "StreamAddrCacheHelper";
    private final Object Lock = new Object();
    /**
     * Read once when the enum is created: the remote value is in seconds, default 1800, so the
     * default is 1,800,000 ms, or 30 minutes; updateConfig can replace it later.
     */
    private long CACHE_TIME_OUT = RemoteConfig.instance.getLong("stream_cache_time_out_duation", 1800L) * 1000L;
    private ArrayList<StreamCacheEntity> cacheEntities = new ArrayList<>();

    public void addNewStreamInfo(long roomid,int roomType,StreamInfo streamInfo){
        // A null stream info is ignored, so the cache never holds an entry without stream info.
        if(cacheEntities==null || streamInfo==null){
            return;
        }
        synchronized (Lock) {
            //移除掉同样的实体
            ArrayList<StreamCacheEntity> existSameEntitys = findExistItems(roomid, roomType);
            if (existSameEntitys.size() > 0) {
                cacheEntities.removeAll(existSameEntitys);
                FxLogger.logFormat(TAG, "待移除的同样的流信息size->%d", new Object[]{existSameEntitys.size()});
            }
            //最多存 MAX_CACHE_SIZE 个，列表已满时移除第一个
            if (cacheEntities.size() >= MAX_CACHE_SIZE) {
                // New entries are always appended, so index 0 holds the oldest remaining one. With
                // 200 entries and a new key, one is removed and one added, leaving 200.
                StreamCacheEntity remove = cacheEntities.remove(0);
                FxLogger.logFormat(TAG, "列表已满，移除第一条，updateTimes->%s,addr->%s", new Object[]{remove.getUpdateTimes(), remove.getStreamInfo().getStream()});
            }
            StreamCacheEntity cacheEntity = new StreamCacheEntity(roomid, roomType, streamInfo);
            cacheEntities.add(cacheEntity);
            FxLogger.logFormat(TAG, "添加成功，updateTimes->%s，addr->%s,缓存列表size->%d", new Object[]{cacheEntity.getUpdateTimes(), cacheEntity.getStreamInfo().getStream(), cacheEntities.size()});
        }
    }

    public StreamInfo getCacheStreamInfo(long roomid,int roomType){
        StreamInfo streamInfo = null;
        if(cacheEntities==null){
            return streamInfo;
        }
        synchronized (Lock){
            Iterator<StreamCacheEntity> iterator = cacheEntities.iterator();
            while (iterator.hasNext()){
                StreamCacheEntity entity = iterator.next();
                // Only the first match is used, which is enough because adding removes every entry
                // with the same key first.
                if(entity.isSameEntity(roomid, roomType)){
                    //判断是否已经超时
                    long currentTimes = System.currentTimeMillis();
                    //如果超时，则移除
                    if(currentTimes - entity.getUpdateTimes() > CACHE_TIME_OUT){
                        iterator.remove();
                        FxLogger.logFormat(TAG, "缓存存在，但已超时，updateTimes->%s", new Object[]{entity.getUpdateTimes()});
                    } else {
                        streamInfo = entity.getStreamInfo();
                        FxLogger.logFormat(TAG, "缓存存在，并可使用，updateTimes->%s，addr->%s", new Object[]{entity.getUpdateTimes(), entity.getStreamInfo().getStream()});
                    }
                    break;
                }
            }
        }
        return streamInfo;
    }

    public void removeCacheStreamInfo(long roomid,int roomType){
        if(cacheEntities==null){
            return;
        }
        synchronized (Lock){
            Iterator<StreamCacheEntity> iterator = cacheEntities.iterator();
            while (iterator.hasNext()){
                StreamCacheEntity entity = iterator.next();
                if(entity.isSameEntity(roomid,roomType)){
                    iterator.remove();
                    FxLogger.logFormat(TAG, "移除成功，updateTimes->%s，addr->%s,缓存列表size->%d", new Object[]{entity.getUpdateTimes(), entity.getStreamInfo().getStream(), cacheEntities.size()});
                    return;
                }
            }
            FxLogger.log(TAG, "移除失败，未找到对应流信息");
        }
    }

    /**
     * Runs without its own locking; its caller in addNewStreamInfo already holds Lock.
     */
    private ArrayList<StreamCacheEntity> findExistItems(long roomid,int roomType){
        ArrayList<StreamCacheEntity> list  = new ArrayList<>();
        if(cacheEntities==null){
            return list;
        }
        for (StreamCacheEntity cacheEntity : cacheEntities) {
            if (cacheEntity.isSameEntity(roomid, roomType)) {
                list.add(cacheEntity);
            }
        }
        return list;
    }

    /**
     * Negative values are ignored; 60 becomes 60,000 ms. Zero expires every entry older than 0 ms
     * on its next lookup.
     */
    public void updateConfig(long expireTimeSec){
        if(expireTimeSec >= 0){
            CACHE_TIME_OUT = expireTimeSec * 1000L;
        }
    }

}
