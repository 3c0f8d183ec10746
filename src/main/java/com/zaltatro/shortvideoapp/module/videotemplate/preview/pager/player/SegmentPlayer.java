package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.AudioPlayer;

/**
 * Plays one segment (start..end, ms) of a song, for trying out the song's segments.
 */
public class SegmentPlayer extends AudioPlayer {

    public void prepare(String path, int startMs, int endMs) {
        setDataSource(path, startMs, endMs);
    }
}
