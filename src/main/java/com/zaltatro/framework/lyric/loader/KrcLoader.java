package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads word-timed KRC lyrics in their text form: tag lines "[key:value]" and rows
 * "[rowStart,rowDuration]&lt;offset,duration,0&gt;word&lt;offset,duration,0&gt;word...", times in ms
 * and word offsets relative to the row start. Files in the packed (encrypted) KRC form are
 * reported as an error.
 */
public class KrcLoader implements LyricLoader {

    private static final Pattern ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z#]+):(.*)\\]$");

    public LyricLoadResult load(String path) {
        return loadFromPath(path);
    }

    @Override
    public LyricLoadResult loadFromPath(String path) {
        LyricLoadResult result = new LyricLoadResult();
        if (TextUtils.isEmpty(path)) {
            result.hasError = true;
            result.errorMessage = "lyric path is empty";
            return result;
        }
        File file = new File(path);
        if (!file.isFile()) {
            result.hasError = true;
            result.errorMessage = "lyric file not exists";
            return result;
        }
        result.filePath = file.getAbsolutePath();
        result.fileLength = file.length();
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            result.hasError = true;
            result.errorMessage = e.toString();
            return result;
        }
        if (bytes.length >= 4 && bytes[0] == 'k' && bytes[1] == 'r' && bytes[2] == 'c' && bytes[3] == '1') {
            result.hasError = true;
            result.errorMessage = "packed krc is not supported";
            return result;
        }
        String text;
        try {
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            text = new String(bytes);
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return parse(text, result);
    }

    private LyricLoadResult parse(String text, LyricLoadResult result) {
        HashMap<String, String> tags = new HashMap<>();
        List<long[]> rowTimes = new ArrayList<>();
        List<String[]> rowWords = new ArrayList<>();
        List<long[]> rowWordBegins = new ArrayList<>();
        List<long[]> rowWordDurations = new ArrayList<>();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher row = ROW.matcher(line);
            if (row.matches()) {
                try {
                    long start = Long.parseLong(row.group(1));
                    long duration = Long.parseLong(row.group(2));
                    List<String> words = new ArrayList<>();
                    List<Long> begins = new ArrayList<>();
                    List<Long> durations = new ArrayList<>();
                    Matcher word = WORD.matcher(row.group(3));
                    while (word.find()) {
                        begins.add(Long.parseLong(word.group(1)));
                        durations.add(Long.parseLong(word.group(2)));
                        words.add(word.group(3));
                    }
                    if (words.isEmpty()) {
                        words.add(row.group(3));
                        begins.add(0L);
                        durations.add(duration);
                    }
                    long[] b = new long[words.size() + 1];
                    long[] d = new long[words.size() + 1];
                    for (int w = 0; w < words.size(); w++) {
                        b[w] = begins.get(w);
                        d[w] = durations.get(w);
                    }
                    b[words.size()] = b[words.size() - 1] + d[words.size() - 1];
                    d[words.size()] = 0;
                    rowTimes.add(new long[]{start, duration});
                    rowWords.add(words.toArray(new String[0]));
                    rowWordBegins.add(b);
                    rowWordDurations.add(d);
                } catch (NumberFormatException e) {
                    result.hasError = true;
                    result.errorRow = i + 1;
                    result.errorRowInfo = line + "@" + e.getMessage();
                    return result;
                }
                continue;
            }
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                tags.put(tag.group(1), tag.group(2));
            }
        }
        if (rowWords.isEmpty()) {
            result.hasError = true;
            result.errorMessage = "no lyric rows";
            return result;
        }
        int rows = rowWords.size();
        long[] rowBegin = new long[rows + 1];
        long[] rowDuration = new long[rows + 1];
        for (int r = 0; r < rows; r++) {
            rowBegin[r] = rowTimes.get(r)[0];
            rowDuration[r] = rowTimes.get(r)[1];
        }
        rowBegin[rows] = rowBegin[rows - 1] + rowDuration[rows - 1];
        rowDuration[rows] = 0;
        LyricData data = new LyricData();
        data.setLyricType(1);
        data.setTags(tags);
        data.setRowBeginTimes(rowBegin);
        data.setRowDurations(rowDuration);
        data.setWords(rowWords.toArray(new String[0][]));
        data.setWordBeginTimes(rowWordBegins.toArray(new long[0][]));
        data.setWordDurations(rowWordDurations.toArray(new long[0][]));
        result.lyricData = data;
        result.hasError = false;
        return result;
    }
}
