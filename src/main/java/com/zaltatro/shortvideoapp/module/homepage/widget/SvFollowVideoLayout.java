package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The video area of a follow feed row: the cover, over which the list plays the video inline.
 */
public class SvFollowVideoLayout extends FrameLayout {

    public SvFollowVideoLayout(Context context) {
        super(context);
    }

    public SvFollowVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
