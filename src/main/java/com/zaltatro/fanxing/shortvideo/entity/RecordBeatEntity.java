package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * The answer of the record-play protocol for a beat (kadian) song: whether it may be used,
 * whether it replaces the chosen song, where to download it (play) and its beat template.
 */
public class RecordBeatEntity implements AreaInfo {
    public boolean can_use;
    public boolean is_replace;
    public PlayEntity play;
    public BeatEntity kadian;
}
