package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The SVPlayerView player used by the previews with background music.
 */
public class SvPlayerController extends SVPlayerController implements PlaybackController<String, SVPlayerView> {

    public SvPlayerController(SVPlayerView playerView) {
        super(playerView);
    }
}
