package com.zaltatro.framework.lyric;

import java.util.HashMap;

/**
 * Lyrics with their timing, plus the playback state that LyricProgress moves along.
 * <p>
 * Timing: rowBeginTimes[i] is when row i starts (ms), with one extra entry after the last row for
 * the end; rowDurations[i] its length. words[i][j] is word j of row i; wordBeginTimes[i][j] is when
 * it starts, relative to the row start, with one extra entry per row for the row's end;
 * wordDurations[i][j] its length (the "word delay times"). Type 1 is KRC (word timed), 2 LRC (row
 * timed), 3 plain text (untimed).
 * <p>
 * Playback state: the current row and word (rowIndex, wordIndex), how much of the current word is
 * still to be filled (moveX, pixels), how far the row scroll has got (moveY), the time and text
 * size of the last update, and the row-change flags.
 */
public class LyricData {

    private int lyricType;
    private HashMap<String, String> tags = new HashMap<>();
    private long[] rowBeginTimes = new long[0];
    private long[] rowDurations = new long[0];
    private String[][] words = new String[0][];
    private long[][] wordBeginTimes = new long[0][];
    private long[][] wordDurations = new long[0][];
    private String[][] translationWords;
    private String[][] transliterationWords;
    private Object preservedAttribute;
    private Object preservedOption;

    private int rowIndex;
    private int wordIndex;
    private float moveX;
    private float moveY;
    private long rowTimeDelay;
    private long wordTimeDelay;
    private long firstInRowTime;
    private long currentTime;
    private float currentTextSize;
    private boolean rowChanging;
    private boolean rowChanged;
    private boolean moving;
    private long rowResetTime;
    private boolean lyricChanged = true;
    private boolean refreshHighlight = true;

    // ---- content ----

    public int getLyricType() {
        return lyricType;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags != null ? tags : new HashMap<String, String>();
    }

    public long[] getRowBeginTimes() {
        return rowBeginTimes;
    }

    public void setRowBeginTimes(long[] rowBeginTimes) {
        this.rowBeginTimes = rowBeginTimes != null ? rowBeginTimes : new long[0];
        lyricChanged = true;
    }

    /** Same as getRowBeginTimes. */
    public long[] getRowBeginTime() {
        return rowBeginTimes;
    }

    /** Same as getRowBeginTimes. */
    public long[] getRowStartTimes() {
        return rowBeginTimes;
    }

    public long[] getRowDurations() {
        return rowDurations;
    }

    public void setRowDurations(long[] rowDurations) {
        this.rowDurations = rowDurations != null ? rowDurations : new long[0];
    }

    /** Same as getRowDurations: how long each row lasts. */
    public long[] getRowDelayTime() {
        return rowDurations;
    }

    /** Same as getRowDurations. */
    public long[] getRowDelayTimes() {
        return rowDurations;
    }

    public String[][] getWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words != null ? words : new String[0][];
        lyricChanged = true;
    }

    /** The rows as whole text lines. */
    public String[] getLines() {
        String[] lines = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            lines[i] = join(words[i]);
        }
        return lines;
    }

    public long[][] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public void setWordBeginTimes(long[][] wordBeginTimes) {
        this.wordBeginTimes = wordBeginTimes != null ? wordBeginTimes : new long[0][];
    }

    public long[][] getWordBeginTime() {
        return wordBeginTimes;
    }

    public void setWordBeginTime(long[][] wordBeginTimes) {
        setWordBeginTimes(wordBeginTimes);
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }

    public void setWordDurations(long[][] wordDurations) {
        this.wordDurations = wordDurations != null ? wordDurations : new long[0][];
    }

    public long[][] getWordDelayTimes() {
        return wordDurations;
    }

    public long[][] getWordDelayTime() {
        return wordDurations;
    }

    public void setWordDelayTime(long[][] wordDurations) {
        setWordDurations(wordDurations);
    }

    /** The translated rows (one string array per row), or null when the lyrics have none. */
    public String[][] getTranslation() {
        return translationWords;
    }

    public String[][] getTranslateWords() {
        return translationWords;
    }

    public String[][] getTranslationWords() {
        return translationWords;
    }

    public void setTranslationWords(String[][] translationWords) {
        this.translationWords = translationWords;
    }

    /** The transliterated rows (split like the words), or null when the lyrics have none. */
    public String[][] getTransliteration() {
        return transliterationWords;
    }

    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    public void setTransliterationWords(String[][] transliterationWords) {
        this.transliterationWords = transliterationWords;
    }

    /** A value a view keeps with the data across re-splitting. */
    public Object getPreservedAttribute() {
        return preservedAttribute;
    }

    public void setPreservedAttribute(Object preservedAttribute) {
        this.preservedAttribute = preservedAttribute;
    }

    public Object getPreservedOption() {
        return preservedOption;
    }

    public void setPreservedOption(Object preservedOption) {
        this.preservedOption = preservedOption;
    }

    public int getRowCount() {
        return words.length;
    }

    // ---- playback state ----

    /** Puts the state at the start of row (words not yet played), e.g. to read that row's text. */
    public void moveToRow(int row) {
        if (words.length == 0) {
            rowIndex = 0;
            return;
        }
        rowIndex = Math.max(0, Math.min(row, words.length - 1));
        wordIndex = 0;
        moveX = 0;
        moveY = 0;
        firstInRowTime = rowIndex < rowBeginTimes.length ? rowBeginTimes[rowIndex] : 0;
        rowChanged = true;
    }

    /** The text of the current row. */
    public String getCurrentRowLyric() {
        if (rowIndex < 0 || rowIndex >= words.length) {
            return "";
        }
        return join(words[rowIndex]);
    }

    /** Back to the first row; the next update searches from there. */
    public void resetRow() {
        rowIndex = 0;
        wordIndex = 0;
        moveX = 0;
        moveY = 0;
        rowChanged = true;
        rowResetTime = currentTime;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getCurrentRow() {
        return rowIndex;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public void setWordIndex(int wordIndex) {
        refreshHighlight = refreshHighlight || this.wordIndex != wordIndex;
        this.wordIndex = wordIndex;
    }

    public int getCurrentWordIndex() {
        return wordIndex;
    }

    public float getMoveX() {
        return moveX;
    }

    public void setMoveX(float moveX) {
        refreshHighlight = refreshHighlight || this.moveX != moveX;
        this.moveX = moveX;
    }

    /** The part of the current word (pixels) not yet highlighted. */
    public float getCurrentWordMove() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    public long getRowTimeDelay() {
        return rowTimeDelay;
    }

    public void setRowTimeDelay(long rowTimeDelay) {
        this.rowTimeDelay = rowTimeDelay;
    }

    public long getWordTimeDelay() {
        return wordTimeDelay;
    }

    public void setWordTimeDelay(long wordTimeDelay) {
        this.wordTimeDelay = wordTimeDelay;
    }

    public long getFirstInRowTime() {
        return firstInRowTime;
    }

    public void setFirstInRowTime(long firstInRowTime) {
        this.firstInRowTime = firstInRowTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /** A time before the last update restarts the row search from the first row. */
    public void setCurrentTime(long currentTime) {
        if (currentTime < this.currentTime) {
            rowResetTime = this.currentTime;
        }
        this.currentTime = currentTime;
    }

    public float getCurrentTextSize() {
        return currentTextSize;
    }

    public void setCurrentTextSize(float currentTextSize) {
        this.currentTextSize = currentTextSize;
    }

    public boolean isRowChanging() {
        return rowChanging;
    }

    public void setRowChanging(boolean rowChanging) {
        this.rowChanging = rowChanging;
    }

    public boolean isRowChanged() {
        return rowChanged;
    }

    public void setRowChanged(boolean rowChanged) {
        this.rowChanged = rowChanged;
    }

    /** A row switch is in progress (its scroll animation runs, or it has just happened). */
    public boolean isRowSwitching() {
        return rowChanging || rowChanged;
    }

    /** Rows scroll continuously with the time (landscape style) instead of switching. */
    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** Times before this restart the row search from the first row. */
    public long getRowResetTime() {
        return rowResetTime;
    }

    public void setRowResetTime(long rowResetTime) {
        this.rowResetTime = rowResetTime;
    }

    /** The content changed since the last draw; reading it clears the flag. */
    public boolean isLyricChanged() {
        boolean changed = lyricChanged;
        lyricChanged = false;
        return changed;
    }

    /** The highlight moved since the last draw; reading it clears the flag. */
    public boolean isRefreshHighlight() {
        boolean refresh = refreshHighlight;
        refreshHighlight = false;
        return refresh;
    }

    private static String join(String[] parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null) {
                sb.append(p);
            }
        }
        return sb.toString();
    }
}
