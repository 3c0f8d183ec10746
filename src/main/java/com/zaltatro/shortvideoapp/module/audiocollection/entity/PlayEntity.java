package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Where a sound can be downloaded: its addresses (the first one is used) and, for a partial
 * sound, the part of the song it covers (hash_offset, in ms).
 */
public class PlayEntity implements AreaInfo {
    public String[] url;
    public HashOffset hash_offset;

    public static class HashOffset implements AreaInfo {
        public int start_ms;
        public int end_ms;
    }
}
