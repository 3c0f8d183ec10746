package com.zaltatro.framework.lyric3.util;

/** Where the playing row sits in a lyric view: first row, second row, the middle, or a set offset. */
public enum StartOffsetMode {
    FIRST, SECOND, MIDDLE, CUSTOM
}
