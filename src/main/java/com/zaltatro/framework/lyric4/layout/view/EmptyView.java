/*
 * Placeholder row built from a single empty node at line index 0. It keeps SingleLineView's sizing
 * but draws nothing.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.LyricStyle;

public class EmptyView extends SingleLineView {

    public EmptyView(Context context, LyricStyle attachInfo) {
        super(context, new String[]{""}, attachInfo, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

}
