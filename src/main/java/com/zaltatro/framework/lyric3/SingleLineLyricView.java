/*
 * Narrows the single-cell view further. It calls setPlayCellBig(false), and isMultiLineEnabled and
 * needsScrollAnimation both return false. updateStartOffset also returns false, so onTouchEvent
 * passes every touch to the default View handling.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class SingleLineLyricView extends SingleCellLyricView {
    public SingleLineLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        setPlayCellBig(false);
    }

    @Override
    public boolean isMultiLineEnabled() {
        return false;
    }

    @Override
    protected boolean needsScrollAnimation() {
        return false;
    }

    @Override
    protected boolean updateStartOffset() {
        return false;
    }
}
