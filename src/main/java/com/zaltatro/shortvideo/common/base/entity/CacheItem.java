package com.zaltatro.shortvideo.common.base.entity;

/**
 * Marks an entity that may be kept in a local cache (stream and socket data).
 */
public interface CacheItem extends AreaInfo {
}
