package com.zaltatro.framework.lyric2;

/**
 * A message shown below the last lyric row of a NewLyricView (for example a hint or a link to the full lyrics).
 */
public class FooterMessage extends LyricMessage {

    public FooterMessage(String text) {
        super(text);
    }

    /** A color of 0 or a size of 0 keeps the view's own. */
    public FooterMessage(String text, int color, float textSize) {
        super(text, color, textSize);
    }
}
