package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * One lyric row: its words and the time it is shown (ms).
 */
public class DynamicLyricParamNode {
    public String[] row = null;
    public long startTime = 0;
    public long endTime = 0;

    public void copyValueFrom(DynamicLyricParamNode from) {
        if (from == null) {
            return;
        }
        row = from.row == null ? null : from.row.clone();
        startTime = from.startTime;
        endTime = from.endTime;
    }

    @Override
    public String toString() {
        return "DynamicLyricParamNode{" + "row=" + java.util.Arrays.toString(row) + ", " + "startTime=" + startTime + ", " + "endTime=" + endTime + "}";
    }
}
