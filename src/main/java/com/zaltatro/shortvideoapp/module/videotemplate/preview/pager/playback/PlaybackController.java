package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

public interface PlaybackController {

    public interface StateListener {
    }
}
