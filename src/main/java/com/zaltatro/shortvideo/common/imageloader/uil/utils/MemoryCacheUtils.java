package com.zaltatro.shortvideo.common.imageloader.uil.utils;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys of the memory cache: the image URI with the target size ("uri_WxH").
 */
public final class MemoryCacheUtils {

    private static final String URI_AND_SIZE_SEPARATOR = "_";

    private MemoryCacheUtils() {
    }

    public static String generateKey(String imageUri, ImageSize targetSize) {
        return imageUri + URI_AND_SIZE_SEPARATOR + targetSize.getWidth() + "x" + targetSize.getHeight();
    }

    /**
     * Every key cached for the URI, whatever the size.
     */
    public static List<String> findCacheKeysForImageUri(String imageUri, MemoryCache memoryCache) {
        List<String> values = new ArrayList<>();
        for (String key : memoryCache.keys()) {
            if (key.startsWith(imageUri + URI_AND_SIZE_SEPARATOR)) {
                values.add(key);
            }
        }
        return values;
    }

    public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
        for (String key : findCacheKeysForImageUri(imageUri, memoryCache)) {
            memoryCache.remove(key);
        }
    }
}
