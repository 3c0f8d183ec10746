package com.zaltatro.shortvideo.common.imageloader.uil.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Decoded bitmaps kept in memory by key (URI and size, see MemoryCacheUtils).
 */
public interface MemoryCache {

    boolean put(String key, Bitmap value);

    Bitmap get(String key);

    Bitmap remove(String key);

    Collection<String> keys();

    void clear();
}
