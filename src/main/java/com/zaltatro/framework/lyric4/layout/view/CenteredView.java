/*
 * Base cell that sizes itself from the measure arguments, draws nothing and has no hit area.
 * FooterView and HeaderView extend it.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.view.LyricCell;

public class CenteredView extends LyricCell {

    protected int extraHeight;

    public CenteredView(Context context, int extraHeight) {
        super(context);
        this.extraHeight = extraHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is half the given height less extraHeight, so 1000 and 60 give 440. The width
        // passes through unchanged.
        int size = (heightMeasureSpec / 2) - extraHeight;
        setSize(widthMeasureSpec, size);
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void drawPressed(Canvas canvas) {

    }

    @Override
    public boolean isYInside(float x, float y) {
        return false;
    }

}
