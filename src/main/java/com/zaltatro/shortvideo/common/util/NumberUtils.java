package com.zaltatro.shortvideo.common.util;

/**
 * Number conversion that gives 0 for empty or malformed text.
 */
public class NumberUtils {

    public static int toInt(String text) {
        return StringUtils.parseIntOr(text, 0);
    }
}
