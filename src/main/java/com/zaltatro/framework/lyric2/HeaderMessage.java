package com.zaltatro.framework.lyric2;

/**
 * A message shown above the first lyric row of a NewLyricView (for example who made the lyrics).
 */
public class HeaderMessage extends LyricMessage {

    public HeaderMessage(String text) {
        super(text);
    }

    /** A color of 0 or a size of 0 keeps the view's own. */
    public HeaderMessage(String text, int color, float textSize) {
        super(text, color, textSize);
    }
}
