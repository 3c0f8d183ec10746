/*
 * Breaks a lyric line, given as text nodes, into display rows that fit a width scaled by ratio.
 * toWords first turns the nodes into measured LyricWords; a node too wide for a row is split into
 * words, and any word still too wide is cut into equal character chunks. split then packs the
 * words greedily from left to right and starts a new row at a word that no longer fits. It builds
 * one LyricLine per row, and all rows share the same font height and baseline. padding is added to
 * both sides of each word's width and stays 0 until setPadding is called.
 */
package com.zaltatro.framework.lyric4.layout.line;

import android.graphics.Paint;

import com.zaltatro.framework.lyric4.utils.LyricTextSplitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiLineStrategy implements LineBreakStrategy {
    private int padding;

    public void setPadding(int hPadding) {
        this.padding = hPadding;
    }

    @Override
    public LyricLine[] split(String[] node, int width, Paint paint, float ratio) {
        // Scaling by ratio changes the usable row width, for example 1000 px at 0.8 gives 800. The
        // truncated value is also the limit that toWords splits against.
        width = (int) (width * ratio);

        // 分词
        LyricWord[] lyricWords = toWords(node, width, paint);

        // Sum of the padded word widths, compared below against the row width to decide whether
        // any breaking is needed.
        float textWidth = 0F;
        for (int i = 0; i < lyricWords.length; i++) {
            textWidth += lyricWords[i].getWidth();
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Height spans the font's top to bottom metrics, so every row gets the same height
        // whatever its text.
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        if (textWidth <= width) {// 此歌词行的内容长度 <= viewPort的显示长度
            StringBuilder sb = new StringBuilder();
            for (LyricWord lyricWord : lyricWords) {
                sb.append(lyricWord.getText());
            }

            String line = sb.toString();
            LyricLine lyricLineInfo = new LyricLine();
            lyricLineInfo.setWords(lyricWords);
            lyricLineInfo.setLine(line);
            lyricLineInfo.setHeight(textHeight);
            lyricLineInfo.setWidth(textWidth);
            lyricLineInfo.setExtraWidth(padding);
            lyricLineInfo.setBaseline(-((fontMetrics.bottom + fontMetrics.top) / 2));

            return new LyricLine[]{lyricLineInfo};
        }

        // 分行==========
        List<LyricLine> listLyricLinesInfo = new ArrayList<>();

        List<Integer> indexOfSplitWords = new ArrayList<>();

        // width_ is the room left in the current row, and index_0 is the word where the next row
        // to be emitted begins.
        float width_ = width;
        int index_0 = 0;

        // 遍历每个词
        for (int j = 0; j < lyricWords.length; j++) {
            float wordw = lyricWords[j].getWidth();// 词宽

            // The first word never opens a new row, so it is placed even if it alone exceeds the
            // room. Example with a 300 px row and words of 120, 120 and 100 px: after two words 60
            // px remain, so the third does not fit. Index 2 is recorded and the new row starts
            // with 200 px left.
            if (j > 0 && wordw > width_) {// 当前没有宽位的情况下
                // 从该词起另起一行
                indexOfSplitWords.add(j);
                width_ = width - lyricWords[j].getWidth();
            } else {
                width_ -= lyricWords[j].getWidth();
            }
        }

        // Past the early return the words are wider than the row; no split is recorded when a
        // single word fills it alone. Each entry ends one row and starts the next; appending the
        // word count closes the last row.
        if (indexOfSplitWords.isEmpty()) {
            indexOfSplitWords.add(lyricWords.length);
        } else {
            if (indexOfSplitWords.get(indexOfSplitWords.size() - 1) != lyricWords.length) {
                indexOfSplitWords.add(lyricWords.length);
            }
        }

        // 按indexOfSplitWords切词，导出LyricLine
        for (int index = 0; index < indexOfSplitWords.size(); index++) {
            StringBuilder sb = new StringBuilder();
            float lyricLineWidth = 0;

            // Each row takes the words from the previous boundary up to, but not including, the
            // next boundary.
            for (int i = index_0; i < indexOfSplitWords.get(index); i++) {
                sb.append(lyricWords[i].getText());
                lyricLineWidth += lyricWords[i].getWidth();
            }

            LyricLine lyricLineInfo = new LyricLine();
            // Each row gets its own array, holding the same LyricWord objects as the full list.
            lyricLineInfo.setWords(Arrays.copyOfRange(lyricWords, index_0, indexOfSplitWords.get(index)));
            lyricLineInfo.setLine(sb.toString());
            lyricLineInfo.setHeight(textHeight);
            lyricLineInfo.setWidth(lyricLineWidth);
            lyricLineInfo.setExtraWidth(padding);
            lyricLineInfo.setBaseline(-((fontMetrics.bottom + fontMetrics.top) / 2));

            listLyricLinesInfo.add(lyricLineInfo);

            index_0 = indexOfSplitWords.get(index);
        }

        return listLyricLinesInfo.toArray(new LyricLine[listLyricLinesInfo.size()]);
    }

    /**
     * Measures each node with the paint plus padding on both sides. A node that fits is kept
     * whole. Otherwise LyricTextSplitter.splitWords breaks it up, and each piece that still
     * exceeds width is cut into divide chunks of equal character count. Every piece keeps the
     * index of its source node.
     */
    private LyricWord[] toWords(String[] aNodes, int width, Paint paint) {
        List<LyricWord> lyricWordList = new ArrayList<>();
        for (int i = 0; i < aNodes.length; i++) {
            float textWidth = paint.measureText(aNodes[i]) + padding * 2;
            if (textWidth <= width) {
                lyricWordList.add(new LyricWord(aNodes[i], i, textWidth, aNodes[i].length()));
                continue;
            }

            // 超出显示宽度的节点再拆成单词
            String[] mWordsStrings = LyricTextSplitter.splitWords(aNodes[i]);
            for (int h = 0; h < mWordsStrings.length; h++) {
                textWidth = paint.measureText(mWordsStrings[h]) + padding * 2;
                if (textWidth <= width) {
                    lyricWordList.add(new LyricWord(mWordsStrings[h], i, textWidth, mWordsStrings[h].length()));
                    continue;
                }

                // 单词仍然过宽，按字符平均切成若干段
                int divide;
                // divide is the number of row widths the piece needs, rounded up: a 700 px piece
                // in a 300 px row gives 3.
                if ((int) Math.ceil(textWidth / width) > 0) {
                    divide = (int) Math.ceil(textWidth / width);
                } else {
                    divide = 1;
                }

                // mod is the number of characters per chunk, rounded down. For example, 10
                // characters in 3 chunks gives 3, 3 and then 4, because the last chunk runs to the
                // end of the word.
                int mod = mWordsStrings[h].length() / divide;

                int fromIndex = 0;
                for (int k = 0; k < divide; k++) {
                    int toIndexFlag = (fromIndex + mod) < mWordsStrings[h].length()
                            ? (fromIndex + mod) : mWordsStrings[h].length();
                    // 最后一段取到词尾，不丢掉除不尽的字符
                    if (k == divide - 1) {
                        toIndexFlag = mWordsStrings[h].length();
                    }
                    String subWord = mWordsStrings[h].substring(fromIndex, toIndexFlag);

                    // Each chunk is measured again, since its width is not a fixed share of the
                    // whole word's width.
                    textWidth = paint.measureText(subWord) + padding * 2;
                    lyricWordList.add(new LyricWord(subWord, i, textWidth, subWord.length()));

                    fromIndex += mod;
                }
            }
        }

        return lyricWordList.toArray(new LyricWord[lyricWordList.size()]);
    }
}
