package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * The recorder's music cut panel when it is rebuilt for a new song.
 */
public class CutMusicPanel extends CutMusicDelegate {

    public CutMusicPanel(Activity activity, RecordSession session) {
        super(activity, session);
    }
}
