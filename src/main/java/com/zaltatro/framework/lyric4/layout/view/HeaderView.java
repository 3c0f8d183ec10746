/*
 * Draws one line of header text, centered horizontally, 40 dp above the bottom of its content
 * bounds, using the style's lyric text size, color and typeface. The text's width and font metrics
 * are measured once in the constructor, and onDraw and isYInside reuse them. setVisible(false)
 * hides the text and also makes isYInside return false.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.utils.DensityUtils;

public class HeaderView extends CenteredView {
    private String headerText;
    private LyricStyle attachInfo;
    private Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean visible = true;
    private Paint.FontMetrics metrics;
    private float textWidth;
    private float textHeight;

    public HeaderView(Context context, int extraHeight, String mHeaderText, LyricStyle attachInfo) {
        super(context, extraHeight);
        this.headerText = mHeaderText;
        this.attachInfo = attachInfo;
        this.paint3.setTextSize(attachInfo.getLyricTextSize());
        this.paint3.setColor(attachInfo.getLyricTextColor());
        this.paint3.setTypeface(attachInfo.getTypeface());
        this.metrics = paint3.getFontMetrics();

        textWidth = paint3.measureText(mHeaderText);
        textHeight = metrics.bottom - metrics.top;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            int flag = computeBaselineY();
            // The value from computeBaselineY is treated as the text's vertical middle; adding
            // half the font height and subtracting bottom gives the baseline.
            float baseLineOffsetY = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
            float baseLineY = flag + baseLineOffsetY;

            float startX;
            // Text wider than the content is pinned to the left edge instead of centered, so that
            // it starts on screen.
            if (textWidth > getContentBounds().right - getContentBounds().left) {
                startX = getContentBounds().left;
            } else {
                startX = getContentBounds().left + ((getContentBounds().right - getContentBounds().left) - textWidth) / 2;
            }

            canvas.drawText(headerText, startX, baseLineY, paint3);
        }
    }

    @Override
    public boolean isYInside(float x, float y) {
        boolean aRet = false;

        if (visible) {
            int flag = computeBaselineY();
            float topOffset = textHeight / 2;
            float bottomOffset = textHeight / 2;

            // A hit needs y to lie strictly within half the font height above or below that
            // middle; x is ignored.
            if ((flag - topOffset) < y && (flag + bottomOffset) > y) {
                aRet = true;
            }
        }

        return aRet;
    }

    private int computeBaselineY() {
        int baselineOffsetY = DensityUtils.dip2px(getContext(), 40.0F);
        return getContentBounds().bottom - baselineOffsetY;
    }

    public void setVisible(boolean mVisible) {
        this.visible = mVisible;
    }

}
