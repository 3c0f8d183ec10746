package com.zaltatro.framework.lyric.loader;

import com.zaltatro.framework.lyric.LyricLoadResult;

/**
 * Reads one lyric file format into LyricData.
 */
public interface LyricLoader {
    LyricLoadResult loadFromPath(String path);
}
