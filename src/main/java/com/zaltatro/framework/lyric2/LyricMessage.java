package com.zaltatro.framework.lyric2;

/**
 * A line of text a NewLyricView shows beside its rows: FooterMessage below the last row,
 * HeaderMessage above the first.
 */
public abstract class LyricMessage {
    private String text;
    private int color;
    private float textSize;

    LyricMessage(String text) {
        this(text, 0, 0f);
    }

    /** A color of 0 or a size of 0 keeps the view's own. */
    LyricMessage(String text, int color, float textSize) {
        this.text = text;
        this.color = color;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
