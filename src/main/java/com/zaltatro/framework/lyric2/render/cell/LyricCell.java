package com.zaltatro.framework.lyric2.render.cell;

/**
 * One lyric row laid out for a NewLyricView: its text wrapped into lines that fit the view, the
 * row's time span, and its words with their timing (relative to the row start), so the renderer
 * can fill the sung part. An optional second text (translation or transliteration) is wrapped
 * into its own lines below the row.
 */
public class LyricCell {

    private final int rowIndex;
    private final long beginTime;
    private final long endTime;
    private final String[] lines;
    private final String[] secondLines;
    private final String[] words;
    private final long[] wordBeginTimes;
    private final long[] wordDurations;
    private final float[] lineWidths;
    private final float lineHeight;
    private final float rowMargin;
    private final int bottomPadding;
    private final int height;

    public LyricCell(int rowIndex, long beginTime, long endTime, String[] lines, String[] secondLines,
                     String[] words, long[] wordBeginTimes, long[] wordDurations, float[] lineWidths,
                     float lineHeight, float rowMargin, int bottomPadding) {
        this.rowIndex = rowIndex;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.lines = lines != null ? lines : new String[0];
        this.secondLines = secondLines != null ? secondLines : new String[0];
        this.words = words != null ? words : new String[0];
        this.wordBeginTimes = wordBeginTimes;
        this.wordDurations = wordDurations;
        this.lineWidths = lineWidths != null ? lineWidths : new float[0];
        this.lineHeight = lineHeight;
        this.rowMargin = rowMargin;
        this.bottomPadding = bottomPadding;
        int lineCount = this.lines.length + this.secondLines.length;
        float textHeight = lineCount * lineHeight + Math.max(0, lineCount - 1) * rowMargin;
        this.height = (int) Math.ceil(textHeight) + bottomPadding;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The row's own text, one entry per wrapped line. */
    public String[] getLines() {
        return lines;
    }

    /** The translation or transliteration lines shown below the row; empty when none. */
    public String[] getSecondLines() {
        return secondLines;
    }

    public String[] getWords() {
        return words;
    }

    public long[] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public long[] getWordDurations() {
        return wordDurations;
    }

    /** The drawn width of each line of getLines(). */
    public float getLineWidth(int line) {
        return line >= 0 && line < lineWidths.length ? lineWidths[line] : 0f;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getRowMargin() {
        return rowMargin;
    }

    /** Height of the whole cell, its bottom padding included. */
    public int getHeight() {
        return height;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    /** Number of characters of the row text, over all its lines. */
    public int getTextLength() {
        int length = 0;
        for (String line : lines) {
            length += line.length();
        }
        return length;
    }

    /**
     * How much of the row text has been sung at playTime, in characters (fractional): words are
     * filled one by one along their timing; a row without word timing fills evenly over its span.
     */
    public float getSungLength(long playTime) {
        int total = getTextLength();
        if (playTime <= beginTime) {
            return 0f;
        }
        if (playTime >= endTime) {
            return total;
        }
        long inRow = playTime - beginTime;
        if (wordBeginTimes != null && wordDurations != null && words.length > 0) {
            float sung = 0f;
            for (int i = 0; i < words.length; i++) {
                String word = words[i] != null ? words[i] : "";
                long start = i < wordBeginTimes.length ? wordBeginTimes[i] : 0L;
                long duration = i < wordDurations.length ? wordDurations[i] : 0L;
                if (inRow >= start + duration) {
                    sung += word.length();
                } else {
                    if (inRow > start && duration > 0) {
                        sung += word.length() * (float) (inRow - start) / duration;
                    }
                    break;
                }
            }
            return Math.min(sung, total);
        }
        long span = endTime - beginTime;
        return span > 0 ? total * (float) inRow / span : total;
    }
}
