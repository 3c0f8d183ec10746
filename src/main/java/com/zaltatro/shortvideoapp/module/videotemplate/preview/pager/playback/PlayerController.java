package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

public interface PlayerController {

    public interface StateListener {
    }
}
