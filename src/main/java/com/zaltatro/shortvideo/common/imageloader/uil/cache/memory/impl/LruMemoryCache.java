package com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache limited to a total of {@code maxSize} bytes of bitmaps; the least recently used
 * ones are dropped first.
 */
public class LruMemoryCache implements MemoryCache {

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        synchronized (this) {
            size += sizeOf(value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }
        trimToSize(maxSize);
        return true;
    }

    private void trimToSize(int limit) {
        while (true) {
            synchronized (this) {
                if (size <= limit || map.isEmpty()) {
                    break;
                }
                Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
                Map.Entry<String, Bitmap> eldest = it.next();
                it.remove();
                size -= sizeOf(eldest.getValue());
            }
        }
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            Bitmap previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf(previous);
            }
            return previous;
        }
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public void clear() {
        trimToSize(-1);
    }

    public synchronized int size() {
        return size;
    }

    public int maxSize() {
        return maxSize;
    }

    private int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
