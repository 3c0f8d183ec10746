/*
 * Advances the lyric playback state kept in LyricData to a given time. It reads the stored row and
 * word indices and animation values, scans forward to the row and word holding the time, and
 * derives the current word's wipe offset and the row transition's vertical scroll and text size.
 * It then writes every result back, so the next call resumes from them.
 */
package com.zaltatro.framework.lyric;

import android.graphics.Paint;

class LyricProgress {
    /**
     * Time passed to the latest call with non-null data, after negative times are raised to zero.
     */
    static long lastUpdateTime;

    public static void updateProgress(LyricData lyricData, long currentTime, final Paint pen, final float rowHeight,
                                      final float bigTextSize, final float smallTextSize) {
        if (lyricData == null)
            return;
        if (currentTime < 0)
            currentTime = 0;

        lastUpdateTime = currentTime;

        // The time arrays hold boundaries: rbt[i+1] and wbt[row][i+1] are read as the end of entry
        // i. So rbt needs one more entry than there are rows, and each wbt row needs one more
        // entry than its words. wbt offsets are relative to the row's begin time.
        final long[] rbt = lyricData.getRowBeginTimes();
        final long[][] wbt = lyricData.getWordBeginTimes();
        final long[][] wd = lyricData.getWordDelayTimes();
        final String[][] words = lyricData.getWords();

        int newrow = lyricData.getRowIndex();
        // The scans below only move forward, so a time before the reset time restarts the row
        // search at row 0.
        if (currentTime < lyricData.getRowResetTime())
            newrow = 0;

        int neww = lyricData.getWordIndex();

        float newmovex;
        float newmovey;
        long newrowdelay;
        long newwdelay;

        boolean rowchanging;//行变化动画
        boolean onrowchanged;//行真正变化

        final boolean isLandScape = lyricData.isMoving();

        newrowdelay = lyricData.getRowTimeDelay();
        long rowbegintime = lyricData.getFirstInRowTime();
        newwdelay = lyricData.getWordTimeDelay();
        rowchanging = lyricData.isRowChanging();
        onrowchanged = lyricData.isRowChanged();

        newmovex = lyricData.getMoveX();
        newmovey = lyricData.getMoveY();

        // x becomes the stored text size; it starts at the small size and grows by up to m during
        // a row transition.
        float x = smallTextSize;
        float m = Math.abs(bigTextSize - smallTextSize);

        if (newrow < words.length) {
            long wdelaytime = 0;
            // A row switch waits until the time reaches the end of the current row's final word,
            // its last wbt offset added to the row's begin time.
            if (newrow < 0)
                wdelaytime = 0;
            else
                wdelaytime = rbt[newrow] + wbt[newrow][wbt[newrow].length - 1];

            final int size = words.length;
            out:
            for (int i = newrow; i < size; i++) {
                long now_time = i < 0 ? 0 : rbt[i];
                long next_time = rbt[i + 1];
                if (currentTime >= now_time && currentTime < next_time && currentTime >= wdelaytime) {
                    // Only a row other than the current one counts as a change; it resets the word
                    // index and both offsets, and uses the row's length as the transition delay.
                    if (newrow != i) {
                        newrowdelay = next_time - now_time;

                        newrow = i;
                        neww = 0;
                        newmovex = 0;
                        newmovey = 0;

                        rowbegintime = now_time;

                        onrowchanged = true;
                        break out;
                    }
                }

                // A call that finds no new row clears the changed flag.
                if (i + 1 == size)
                    onrowchanged = false;
            }

            // Past the lyric's end time rbt[words.length], or with an index out of range, the
            // state pins to the last word of the last row.
            if (newrow < 0 || newrow >= words.length || currentTime >= rbt[words.length]) {
                newrow = words.length - 1;
                neww = words[newrow].length - 1;
            }
        }

        if (newrow >= 0 && newrow < words.length) {
            long rowbegin = rbt[newrow];
            final int size = words[newrow].length;
            int i = neww;
            out:
            for (; i < size; i++) {
                long now_time = i < 0 ? 0 : (rowbegin + wbt[newrow][i]);
                long next_time = rowbegin + wbt[newrow][i + 1];
                if (currentTime >= now_time && currentTime < next_time) {
                    if (i != neww || newwdelay != next_time - now_time) {
                        neww = i;
                        newwdelay = next_time - now_time;
                        break out;
                    }
                }
            }

            if (neww >= words[newrow].length) {
                neww = words[newrow].length - 1;
            }

            if (neww >= 0 && newwdelay > 0 && neww < words[newrow].length) {
                long t = rowbegin + wbt[newrow][neww + 1];
                float w = pen.measureText(words[newrow][neww]);
                // newmovex is the word's still unplayed width: with width 100, duration 400 and
                // 100 left, it is 100 * 100 / 400 = 25, then clamped to 0..width.
                newmovex = (t - currentTime) * w / (newwdelay);
                if (newmovex < 0) newmovex = 0;
                if (newmovex > w)
                    newmovex = w;
            } else {
                if (newmovex < 0) newmovex = 0;
            }


            if (newrowdelay > 0 && newrow < words.length) {
                long target = rbt[newrow + 1];
                // In moving mode the scroll spans the whole row: with rowHeight 60, delay 2000 and
                // 500 elapsed, y is 15, and sizes 30 and 40 give x = 30 + 500 * 10 / 1000 = 35,
                // capped at the big size.
                if (isLandScape) {
                    if (currentTime - rowbegintime < newrowdelay) {
                        // Once the next row's start has passed, y stays 0 and x keeps the small
                        // size.
                        if (target < currentTime) {
                            newmovey = 0;
                        } else {
                            newmovey = (currentTime - rowbegintime) * rowHeight / newrowdelay;
                        }
                        x += target < currentTime ? 0 : (currentTime - rowbegintime) * m / (newrowdelay / 2);
                        x = Math.min(x, bigTextSize);
                    } else {
                        if (newmovey != rowHeight) {
                            newmovey = rowHeight;
                        }
                        x = bigTextSize;
                    }
                } else {
                    // Otherwise the transition lasts 600 ms, or half the row when the row lasts
                    // 1200 ms or less. rowchanging is true while it runs and for the call that
                    // snaps y to rowHeight.
                    long unit_second = 600 * 1;

                    final long passtime = currentTime - rowbegintime;
                    if (newrowdelay > unit_second * 2) {
                        if (passtime >= 0 && passtime < unit_second) {
                            rowchanging = true;
                            if (target < currentTime) {
                                newmovey = 0;
                            } else {
                                newmovey = passtime * rowHeight / unit_second;
                            }
                            x += target < currentTime ? 0 : passtime * m / unit_second;
                        } else {
                            if (newmovey != rowHeight) {
                                newmovey = rowHeight;
                                rowchanging = true;
                            } else {
                                rowchanging = false;
                            }
                            x = bigTextSize;
                        }
                    } else {
                        if (passtime >= 0 && passtime < newrowdelay / 2) {
                            rowchanging = true;
                            if (target < currentTime) {
                                newmovey = 0;
                            } else {
                                newmovey = passtime * rowHeight / (newrowdelay / 2);
                            }
                            x += target < currentTime ? 0 : passtime * m / (newrowdelay / 2);
                        } else {
                            if (newmovey != rowHeight) {
                                newmovey = rowHeight;
                                if (newmovey <= 0)
                                    newmovey = rowHeight;

                                rowchanging = true;
                            } else {
                                rowchanging = false;
                            }
                            x = bigTextSize;
                        }
                    }
                }
            } else {
                // Without a positive row delay there is no animation, and the row jumps to full
                // scroll.
                if (newmovey != rowHeight) {
                    newmovey = rowHeight;
                    x = bigTextSize;
                    rowchanging = true;
                }
            }
        }

        //保存结果
        lyricData.setRowIndex(newrow);
        // All values are written back, even unchanged ones, since the next call starts from them.
        lyricData.setWordIndex(neww);
        lyricData.setMoveX(newmovex);
        lyricData.setMoveY(newmovey);
        lyricData.setRowChanging(rowchanging);
        lyricData.setRowTimeDelay(newrowdelay);
        lyricData.setWordTimeDelay(newwdelay);
        lyricData.setFirstInRowTime(rowbegintime);
        lyricData.setCurrentTime(currentTime);
        lyricData.setCurrentTextSize(x);
        lyricData.setRowChanged(onrowchanged);
    }
}
