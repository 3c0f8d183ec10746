package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * Where a displayed bitmap came from.
 */
public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
