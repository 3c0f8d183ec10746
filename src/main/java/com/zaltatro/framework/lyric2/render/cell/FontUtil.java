package com.zaltatro.framework.lyric2.render.cell;

import android.graphics.Paint;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.NewLyricView;

import java.util.ArrayList;
import java.util.List;

/**
 * Font metrics for the lyric cells (the same as render.util.FontUtil) plus building the cell of a
 * lyric row for a NewLyricView: the row text (and, by language, its translation or
 * transliteration) wrapped to the view's width with its pen.
 */
public class FontUtil extends com.zaltatro.framework.lyric2.render.util.FontUtil {

    /** Side padding of the text inside the view, in pixels. */
    private static final int SIDE_PADDING = 20;

    public static long getBeginTime(LyricCell cell) {
        return cell != null ? cell.getBeginTime() : 0L;
    }

    /**
     * The cell of row pos, from the view's cache or built and cached; null when the view has no
     * lyrics or pos is outside its rows.
     */
    public static LyricCell getCell(NewLyricView view, int pos, Language language) {
        LyricCell cached = view.getCachedCell(pos);
        if (cached != null) {
            return cached;
        }
        LyricData data = view.getLyricData();
        if (data == null || pos < 0) {
            return null;
        }
        String[][] words = data.getWords();
        long[] rowBeginTimes = data.getRowBeginTimes();
        if (words == null || pos >= words.length || rowBeginTimes == null || pos >= rowBeginTimes.length) {
            return null;
        }
        Paint paint = view.getPen();
        int viewWidth = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        float maxWidth = Math.max(1f, viewWidth - 2 * SIDE_PADDING);
        String rowText = join(words[pos]);
        List<String> lines = wrap(rowText, paint, maxWidth);

        String[] secondLines = new String[0];
        String[][] second = null;
        if (language == Language.Translation) {
            second = data.getTranslation();
        } else if (language == Language.Transliteration) {
            second = data.getTransliteration();
        }
        if (second != null && pos < second.length && second[pos] != null) {
            String secondText = join(second[pos]);
            if (secondText.length() > 0) {
                secondLines = wrap(secondText, paint, maxWidth).toArray(new String[0]);
            }
        }

        float[] widths = new float[lines.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = paint.measureText(lines.get(i));
        }

        long begin = rowBeginTimes[pos];
        long end;
        long[] durations = data.getRowDurations();
        if (durations != null && pos < durations.length && durations[pos] > 0) {
            end = begin + durations[pos];
        } else if (pos + 1 < rowBeginTimes.length) {
            end = rowBeginTimes[pos + 1];
        } else {
            end = Long.MAX_VALUE;
        }
        long[][] wordBegins = data.getWordBeginTimes();
        long[][] wordDurations = data.getWordDurations();
        long[] rowWordBegins = wordBegins != null && pos < wordBegins.length ? wordBegins[pos] : null;
        long[] rowWordDurations = wordDurations != null && pos < wordDurations.length ? wordDurations[pos] : null;

        float lineHeight = getFontHeight(paint) * view.getLineSpacingRate();
        LyricCell cell = new LyricCell(pos, begin, end, lines.toArray(new String[0]), secondLines,
                words[pos], rowWordBegins, rowWordDurations, widths, lineHeight,
                view.getCellRowMargin(), view.getCellMargin() > 0 ? 0 : Math.round(lineHeight * 0.2f));
        view.cacheCell(pos, cell);
        return cell;
    }

    private static String join(String[] parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Breaks text into lines no wider than maxWidth; always at least one (maybe empty) line. */
    private static List<String> wrap(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, maxWidth, null);
            if (count <= 0) {
                count = 1;
            }
            lines.add(text.substring(start, start + count));
            start += count;
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines;
    }
}
