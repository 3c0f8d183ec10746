/*
 * Turns LyricData rows into flat entities, each holding one row's text plus its start and end
 * times shifted by adjustMs. Both build variants read parallel arrays of row begin times and
 * durations indexed by row. For each row they move the LyricData cursor to it, read its text and
 * finally log the resulting list. The second variant keeps only rows that overlap a given time
 * window, and a null LyricData yields an empty list.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SvLyricItemEntity implements AreaInfo {
    private static final String TAG = "SvLyricItemEntity";
    public String mRowLyric;
    public long mRowStartMs;
    public long mRowEndMs;

    @Override
    public String toString() {
        return JsonUtils2.toJson(this);
    }

    public static List<SvLyricItemEntity> build(LyricData lyricData, int adjustMs) {
        List<SvLyricItemEntity> list = new ArrayList<>();
        if (lyricData != null) {
            String[][] lyricRows = lyricData.getWords(); //歌词文本
            long[] starts = lyricData.getRowBeginTime();
            long[] offsets = lyricData.getRowDelayTime(); //每行的持续时间
            long delayMs;
            for (int i = 0; i < lyricRows.length; i++) {
                SvLyricItemEntity item = new SvLyricItemEntity();
                // The end is the shifted start plus the row's duration: begin 1000, adjustMs -200
                // and duration 3000 give a row from 800 to 3800.
                item.mRowStartMs = starts[i] + adjustMs;
                delayMs = item.mRowStartMs + offsets[i];
                item.mRowEndMs = delayMs;
                // 先定位到第 i 行，再读取该行歌词
                lyricData.moveToRow(i);
                item.mRowLyric = lyricData.getCurrentRowLyric();
                list.add(item);
            }
        }
        Logger.info(TAG, "build: adjustMs" + adjustMs + ",list" + JsonUtils2.toJson(list));
        return list;
    }

    public static List<SvLyricItemEntity> build(LyricData lyricData, int adjustMs, long videoStartMs, long videoEndMs) {
        List<SvLyricItemEntity> list = new ArrayList<>();
        if (lyricData != null) {
            String[][] lyricRows = lyricData.getWords(); //歌词文本
            long[] starts = lyricData.getRowBeginTime();
            long[] offsets = lyricData.getRowDelayTime(); //每行的持续时间
            for (int i = 0; i < lyricRows.length; i++) {
                final long aStart = starts[i] + adjustMs;
                final long aEnd = aStart + offsets[i];
                // The overlap test is inclusive at both ends. With a window from 5000 to 10000, a
                // row from 4000 to 5000 is kept because its end equals the window start, while a
                // row ending at 4999 is dropped.
                if (aStart <= videoEndMs && aEnd >= videoStartMs) {
                    SvLyricItemEntity item = new SvLyricItemEntity();
                    item.mRowStartMs = starts[i] + adjustMs;
                    item.mRowEndMs = item.mRowStartMs + offsets[i];
                    // 先定位到第 i 行，再读取该行歌词
                    lyricData.moveToRow(i);
                    item.mRowLyric = lyricData.getCurrentRowLyric();
                    list.add(item);
                }
            }
        }
        Logger.info(TAG, "build: adjustMs" + adjustMs + ",list" + JsonUtils2.toJson(list));
        return list;
    }
}
