/*
 * Draws footer text wrapped into horizontally centered rows, using the style's highlight text
 * size, color and typeface. onMeasure splits the text into words and runs MultiLineStrategy
 * against the width inside the padding. It stores the resulting rows, which onDraw then stacks
 * from top to bottom. onDraw needs a prior onMeasure, because lyricLines is only set there.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.LineBreakStrategy;
import com.zaltatro.framework.lyric4.layout.line.LyricLine;
import com.zaltatro.framework.lyric4.layout.line.MultiLineStrategy;
import com.zaltatro.framework.lyric4.utils.DensityUtils;
import com.zaltatro.framework.lyric4.utils.LyricTextSplitter;

public class FooterView extends CenteredView {
    private String footerText;
    private LyricStyle attachInfo;
    private Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected LineBreakStrategy strategy;
    protected LyricLine[] lyricLines;

    private int offsetY; // 底部下移距离

    public FooterView(Context context, int extraHeight, String footerText, LyricStyle attachInfo) {
        super(context, extraHeight);
        this.footerText = footerText;
        this.attachInfo = attachInfo;
        this.paint2.setTextSize(attachInfo.getHighLightTextSize());
        this.paint2.setColor(attachInfo.getHighLightTextColor());
        this.paint2.setTypeface(attachInfo.getTypeface());
        // The strategy's padding is never set here, so words carry no extra width.
        this.strategy = new MultiLineStrategy();

        // Every row is drawn this many pixels (20 dp) below its computed baseline.
        offsetY = DensityUtils.dip2px(getContext(), 20.0F);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String[] mWordsStrings = LyricTextSplitter.splitWords(footerText);

        widthMeasureSpec = widthMeasureSpec - getPaddingLeft() - getPaddingRight();
        lyricLines = strategy.split(mWordsStrings, widthMeasureSpec, paint2, attachInfo.getBreakFactor());
    }

    @Override
    public void onDraw(Canvas canvas) {
        float y = 0.0F;
        int index = 0;
        for (int i = 0; i < lyricLines.length; i++) {
            // Each row's middle sits half the row's height below the running offset; the offset
            // then advances by the full height plus a 2 px gap. With 40 px rows the middles land
            // at top + 20 and top + 62.
            y += (lyricLines[i].getHeight() / 2);
            float middleLineTop = contentBounds.top + y;
            float baseLineOffsetY = lyricLines[i].getBaseline();
            float baseLineY = middleLineTop + baseLineOffsetY;
            y += (lyricLines[i].getHeight() / 2) + 2;

            float startX = getContentBounds().left
                    + ((getContentBounds().right - getContentBounds().left) - lyricLines[i].getWidth()) / 2;
            canvas.drawText(lyricLines[i].getLine(), startX, baseLineY + offsetY, paint2);

            index += lyricLines[i].getWords().length;
        }
    }

}
