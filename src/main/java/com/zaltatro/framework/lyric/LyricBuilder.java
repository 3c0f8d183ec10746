package com.zaltatro.framework.lyric;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-flows lyrics for a view width: a row whose text is wider than the width is cut into several
 * rows at word boundaries, each keeping the timing of its words.
 */
public class LyricBuilder {

    public static LyricData splitLyricData(LyricData source, float width, Paint paint) {
        if (source == null || paint == null || width <= 0) {
            return source;
        }
        String[][] words = source.getWords();
        long[] rowBegin = source.getRowBeginTimes();
        long[][] wordBegin = source.getWordBeginTimes();
        long[][] wordDuration = source.getWordDurations();
        if (words.length == 0 || rowBegin.length < words.length || wordBegin.length < words.length
                || wordDuration.length < words.length) {
            return source;
        }
        List<String[]> outWords = new ArrayList<>();
        List<Long> outBegin = new ArrayList<>();
        List<Long> outDuration = new ArrayList<>();
        List<long[]> outWordBegin = new ArrayList<>();
        List<long[]> outWordDuration = new ArrayList<>();
        for (int r = 0; r < words.length; r++) {
            String[] row = words[r];
            long rowStart = rowBegin[r];
            long rowEnd = r + 1 < rowBegin.length ? rowBegin[r + 1] : rowStart;
            int start = 0;
            if (row.length == 0) {
                outWords.add(row);
                outBegin.add(rowStart);
                outDuration.add(Math.max(0, rowEnd - rowStart));
                outWordBegin.add(new long[1]);
                outWordDuration.add(new long[1]);
            }
            while (start < row.length) {
                int end = start;
                float lineWidth = 0;
                while (end < row.length) {
                    float w = paint.measureText(row[end] == null ? "" : row[end]);
                    if (end > start && lineWidth + w > width) {
                        break;
                    }
                    lineWidth += w;
                    end++;
                }
                int count = end - start;
                String[] part = new String[count];
                long[] b = new long[count + 1];
                long[] d = new long[count + 1];
                long partStart = rowStart + (start < wordBegin[r].length ? wordBegin[r][start] : 0);
                for (int i = 0; i < count; i++) {
                    part[i] = row[start + i];
                    long absolute = rowStart + (start + i < wordBegin[r].length ? wordBegin[r][start + i] : 0);
                    b[i] = absolute - partStart;
                    d[i] = start + i < wordDuration[r].length ? wordDuration[r][start + i] : 0;
                }
                long partEnd = end < row.length && end < wordBegin[r].length ? rowStart + wordBegin[r][end] : rowEnd;
                b[count] = b[count - 1] + d[count - 1];
                d[count] = 0;
                outWords.add(part);
                outBegin.add(partStart);
                outDuration.add(Math.max(0, partEnd - partStart));
                outWordBegin.add(b);
                outWordDuration.add(d);
                start = end;
            }
        }
        int rows = outWords.size();
        long[] newRowBegin = new long[rows + 1];
        long[] newRowDuration = new long[rows + 1];
        for (int i = 0; i < rows; i++) {
            newRowBegin[i] = outBegin.get(i);
            newRowDuration[i] = outDuration.get(i);
        }
        newRowBegin[rows] = rowBegin.length > words.length ? rowBegin[words.length]
                : newRowBegin[rows - 1] + newRowDuration[rows - 1];
        LyricData result = new LyricData();
        result.setLyricType(source.getLyricType());
        result.setTags(source.getTags());
        result.setRowBeginTimes(newRowBegin);
        result.setRowDurations(newRowDuration);
        result.setWords(outWords.toArray(new String[0][]));
        result.setWordBeginTimes(outWordBegin.toArray(new long[0][]));
        result.setWordDurations(outWordDuration.toArray(new long[0][]));
        return result;
    }
}
