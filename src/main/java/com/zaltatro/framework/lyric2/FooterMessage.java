package com.zaltatro.framework.lyric2;

/**
 * A message shown below the last lyric row of a NewLyricView (for example a hint or a link to the full lyrics).
 */
public class FooterMessage {
    private String text;
    private int color;
    private float textSize;

    public FooterMessage(String text) {
        this(text, 0, 0f);
    }

    /** A color of 0 or a size of 0 keeps the view's own. */
    public FooterMessage(String text, int color, float textSize) {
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
