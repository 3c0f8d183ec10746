package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * The sound to record with, as the record-audio request returns it: its details (info), where to
 * download it (play), whether only a part of the song may be used (is_part) and whether the
 * original was replaced by another version (is_replace).
 */
public class RecordAudioEntity implements AreaInfo {
    public AudioEntity info;
    public PlayEntity play;
    public boolean is_part;
    public boolean is_replace;
}
