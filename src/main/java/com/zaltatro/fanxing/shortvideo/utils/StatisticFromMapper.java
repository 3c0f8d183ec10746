/*
 * Translates integer source codes into the from values used for statistics, with one mapping for
 * publish events and one for entry points. Each mapping is a chain of equality checks, and any
 * code it does not list returns 0. The class also exposes public static mutable fields shared
 * across the process.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public class StatisticFromMapper {

    public static int fromCode = 0;
    public static boolean enabled = false;
    public static int counter = 0;
    public static String lastSource = "";
    public static long lastTime = 0;

    /**
     * 将来源码映射为发布时统计用的 from 参数
     */
    public static int toPublishStatisticFrom(int from) {
        // Only 131, 132 and 123 give non-zero results. For example, 123 maps to 5 here but to 0 in
        // toStatisticFrom.
        int statisticFrom = 0;
        if (from == 131) {
            statisticFrom = 3;
        }else if (from == 132) {
            statisticFrom = 4;
        } else if (from == 123) {
            statisticFrom = 5;
        }
        return statisticFrom;
    }

    /**
     * 入口标识，将来源码映射为统计用的 from 参数
     */
    public static int toStatisticFrom(int from) {
        // Several codes share a value: 117 and 118 both give 18, and 119 to 121 give 19. Codes not
        // listed, such as 112 or 128, fall through to 0.
        int statisticFrom = 0;
        if (from == 100) {
            statisticFrom = 1;
        } else if (from == 101) {
            statisticFrom = 2;
        } else if (from == 102) {
            statisticFrom = 3;
        } else if (from == 103) {
            statisticFrom = 4;
        } else if (from == 104) {
            statisticFrom = 5;
        } else if (from == 105) {
            statisticFrom = 6;
        } else if (from == 106) {
            statisticFrom = 7;
        } else if (from == 107) {
            statisticFrom = 8;
        } else if (from == 108) {
            statisticFrom = 10;
        } else if (from == 109) {
            statisticFrom = 11;
        } else if (from == 110) {
            statisticFrom = 12;
        } else if (from == 111) {
            statisticFrom = 13;
        } else if (from == 113) {
            statisticFrom = 15;
        } else if (from == 114) {
            statisticFrom = 16;
        } else if (from == 115) {
            statisticFrom = 26;
        } else if (from == 116) {
            statisticFrom = 27;
        } else if (from == 117 || from == 118) {
            statisticFrom = 18;
        } else if (from == 119 || from == 120 || from == 121) {
            statisticFrom = 19;
        } else if (from == 122 || from == 123 || from == 129 || from == 124 || from == 125 || from == 126 || from == 127) {
            // This explicit 0 gives the same result as falling through for an unlisted code.
            statisticFrom = 0;
        } else if (from == 130) {
            statisticFrom = 25;
        }
        return statisticFrom;
    }
}
