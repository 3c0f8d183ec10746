package com.zaltatro.shortvideo.common.util;

/**
 * Number parsing that gives 0 for empty or malformed text.
 */
public class ParseUtils {

    public static long parseLong(String text) {
        return StringUtils.parseLongOr(text, 0L);
    }

    public static int parseInt(String text) {
        return StringUtils.parseIntOr(text, 0);
    }
}
