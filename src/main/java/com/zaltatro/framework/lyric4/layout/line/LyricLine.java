/*
 * Holds one laid-out row built by the line-break strategies. It keeps the joined text, the words
 * drawn left to right, and the row's measured width, height, baseline offset and per-word padding.
 * Views advance x by each word's width and draw its text extraWidth in from that position.
 */
package com.zaltatro.framework.lyric4.layout.line;

public class LyricLine {
    private String line;// 整行
    private LyricWord[] words;// 每个分词
    private float width;// 整行宽 = 各分词宽之和
    private float height;// 整行高
    /**
     * The strategies set this to -(bottom + top) / 2 of the paint's font metrics, and FooterView
     * adds it to a row's vertical middle to get the baseline.
     */
    private float baseline;// 行中线到基线的偏移
    private float extraWidth;// 每个分词两侧的内边距

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public LyricWord[] getWords() {
        return words;
    }

    public void setWords(LyricWord[] words) {
        this.words = words;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public float getExtraWidth() {
        return extraWidth;
    }

    public void setExtraWidth(float extraWidth) {
        this.extraWidth = extraWidth;
    }
}
