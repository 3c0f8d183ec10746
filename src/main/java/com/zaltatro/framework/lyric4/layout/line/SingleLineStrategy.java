/*
 * Lays out a lyric line as exactly one row, however wide it is. Each node becomes a LyricWord
 * measured with the paint plus padding on both sides, and the row's width is the sum of these.
 * Unlike MultiLineStrategy it ignores the width and ratio arguments, so any overflow is left to
 * the view; HighlightLineView handles it by translating the canvas.
 */
package com.zaltatro.framework.lyric4.layout.line;

import android.graphics.Paint;

public class SingleLineStrategy implements LineBreakStrategy {
    private int padding;

    public void setPadding(int hPadding) {
        this.padding = hPadding;
    }

    @Override
    public LyricLine[] split(String[] node, int width, Paint paint, float ratio) {
        LyricWord[] lyricWords = toWords(node, paint);

        float textWidth = 0F;
        for (int i = 0; i < lyricWords.length; i++) {
            textWidth += lyricWords[i].getWidth();
        }

        StringBuilder sb = new StringBuilder();
        // The row text is joined from the raw nodes, which match the word texts one to one.
        for (String string : node) {
            sb.append(string);
        }

        String line = sb.toString();

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        LyricLine lyricLineInfo = new LyricLine();
        lyricLineInfo.setWords(lyricWords);
        lyricLineInfo.setLine(line);
        lyricLineInfo.setHeight(textHeight);
        lyricLineInfo.setWidth(textWidth);
        lyricLineInfo.setExtraWidth(padding);
        lyricLineInfo.setBaseline(-((fontMetrics.bottom + fontMetrics.top) / 2));

        return new LyricLine[]{lyricLineInfo};
    }

    private LyricWord[] toWords(String[] nodeArray, Paint paint) {
        // Word indexes equal node positions here, since nodes are never split.
        LyricWord[] lyricWordsInfo = new LyricWord[nodeArray.length];
        for (int j = 0; j < nodeArray.length; j++) {
            float textWidth = paint.measureText(nodeArray[j]) + padding * 2;
            lyricWordsInfo[j] = new LyricWord(nodeArray[j], j, textWidth, nodeArray[j].length());
        }

        return lyricWordsInfo;
    }
}
