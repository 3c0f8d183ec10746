/*
 * Variant of the KTV lyric view whose isScrollDisabled override always returns true; it inherits
 * everything else unchanged.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollLyricView extends KtvBaseLyricView {
    public NoScrollLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isScrollDisabled() {
        return true;
    }
}
