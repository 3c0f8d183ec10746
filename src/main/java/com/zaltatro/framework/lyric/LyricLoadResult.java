package com.zaltatro.framework.lyric;

/**
 * What a lyric loader produced: the data, or the error (with the row it happened in).
 */
public class LyricLoadResult {
    /** The loaded lyrics; null when loading failed. */
    public LyricData lyricData;
    public boolean hasError;
    /** The message of a file or read error. */
    public String errorMessage;
    /** The 1-based row that could not be parsed, or -1. */
    public int errorRow = -1;
    /** The text of that row and the parse error. */
    public String errorRowInfo;
    public String filePath;
    public long fileLength;

    @Override
    public String toString() {
        return "LyricLoadResult{hasError=" + hasError + ", errorMessage=" + errorMessage + ", errorRow="
                + errorRow + ", errorRowInfo=" + errorRowInfo + ", filePath=" + filePath + "}";
    }
}
