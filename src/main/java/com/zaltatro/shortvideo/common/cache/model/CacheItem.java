package com.zaltatro.shortvideo.common.cache.model;

/**
 * Marks an entity that may be kept in a local cache; the same marker as
 * {@link com.zaltatro.shortvideo.common.base.entity.CacheItem}, under the name this module uses.
 */
public interface CacheItem extends com.zaltatro.shortvideo.common.base.entity.CacheItem {
}
