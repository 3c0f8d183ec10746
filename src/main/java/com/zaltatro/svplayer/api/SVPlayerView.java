package com.zaltatro.svplayer.api;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
public class SVPlayerView extends FrameLayout {
    public SVPlayerView(Context context) { super(context); }
    public SVPlayerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SVPlayerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
