package com.zaltatro.framework.lyric3.cell;

/**
 * Timing and measured widths of the rows of one lyric cell (a lyric line, possibly wrapped into
 * several rows). Word times are relative to the row's begin time.
 */
public class RowData {

    private long[] rowBeginTimes;
    private long[][] wordBeginTimes;
    private long[][] wordDelayTimes;
    private float[] rowWidths = new float[0];
    private float[][] wordWidths = new float[0][];

    public RowData(long beginTime, long[] wordBeginTimes, long[] wordDelayTimes) {
        this.rowBeginTimes = new long[]{beginTime};
        this.wordBeginTimes = new long[][]{wordBeginTimes != null ? wordBeginTimes : new long[0]};
        this.wordDelayTimes = new long[][]{wordDelayTimes != null ? wordDelayTimes : new long[0]};
    }

    public long[] getRowBeginTimes() {
        return rowBeginTimes;
    }

    public void setRowBeginTimes(long[] rowBeginTimes) {
        this.rowBeginTimes = rowBeginTimes;
    }

    public long[][] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public void setWordBeginTimes(long[][] wordBeginTimes) {
        this.wordBeginTimes = wordBeginTimes;
    }

    public long[][] getWordDelayTimes() {
        return wordDelayTimes;
    }

    public void setWordDelayTimes(long[][] wordDelayTimes) {
        this.wordDelayTimes = wordDelayTimes;
    }

    public float[] getRowWidths() {
        return rowWidths;
    }

    public void setRowWidths(float[] rowWidths) {
        this.rowWidths = rowWidths;
    }

    public float[][] getWordWidths() {
        return wordWidths;
    }

    public void setWordWidths(float[][] wordWidths) {
        this.wordWidths = wordWidths;
    }
}
