/*
 * Immutable measured piece of a lyric line. Here index is the position of the source node, so
 * every piece that MultiLineStrategy cuts from one node shares the same index.
 */
package com.zaltatro.framework.lyric4.layout.line;

public class LyricWord {
    private String text;// 分词
    private int index;// 该词在数组中的位置
    private float width;// 该词的渲染宽 = paint.measureText(text) + padding * 2
    private int length; // 分词长度

    public LyricWord(String text, int index, float width, int length) {
        this.text = text;
        this.index = index;
        this.width = width;
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public float getWidth() {
        return width;
    }
}
