package com.zaltatro.shortvideoapp.module.distinguishsong;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A song recognised in a recorded video (FingerHelper): its name, singer, cover, 128k hash, song
 * id (scid) and album audio id.
 */
public class TrackSongEntity implements AreaInfo {
    public String songname;
    public String singername;
    public String cover;
    public String hash_128;
    public String scid;
    public String albumAudioId;
    public long duration;
}
