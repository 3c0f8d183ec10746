package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The player view of a duet (multi-show) preview: an SVPlayerView that also gives the length of
 * what it plays under getPlayDurationMs.
 */
public class SVMultiShowPlayerView extends SVPlayerView {

    public SVMultiShowPlayerView(Context context) {
        super(context);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Length of the prepared video in ms (0 before it is prepared).
     */
    public long getPlayDurationMs() {
        return getDuration();
    }
}
