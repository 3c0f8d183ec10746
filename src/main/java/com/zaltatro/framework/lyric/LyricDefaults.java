package com.zaltatro.framework.lyric;

/**
 * Defaults shared by the lyric views.
 */
public class LyricDefaults {
    public static final String DEFAULT_MSG = "暂无歌词";

    /** The text a lyric view shows while it has no lyrics. Views may replace it. */
    public static String defaultMsg = DEFAULT_MSG;
}
