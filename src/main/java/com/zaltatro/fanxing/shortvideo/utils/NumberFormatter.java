/*
 * Parses integers leniently, picks random ints from a range, and turns counts into short Chinese
 * display strings using 万 (ten thousand) and 亿 (hundred million) as units. Two public
 * DecimalFormat instances are shared as static fields.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.text.DecimalFormat;
import java.util.Random;

public class NumberFormatter {
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    public static int parseIntOrZero(String src) {
        return parseIntOrDefault(src, 0);
    }

    /**
     * Tries an int parse first, then a double parse truncated toward zero, so "12.9" gives 12 and
     * "-3.7" gives -3. A null or non-numeric string yields defValue, and a double outside int
     * range saturates, so "1e10" gives Integer.MAX_VALUE.
     */
    public static int parseIntOrDefault(String src, int defValue) {
        int result;
        try {
            result = Integer.parseInt(src);
        } catch (Exception e) {
            try {
                result = (int) Double.parseDouble(src);
            } catch (Exception e1) {
                result = defValue;
            }
        }
        return result;
    }

    public static int randomInRange(int min,int max){
        // The result lies between the smaller bound, included, and the larger bound, excluded. For
        // example, (5, 2) yields 2, 3 or 4. Equal bounds give a range of 0, and nextInt then
        // throws IllegalArgumentException.
        int range = Math.abs(max - min);
        int offset = min <= max ? min : max;
        Random random = new Random();
        return offset + random.nextInt(range);
    }

    /**
     * 格式化数量
     * 一万以内显示具体数目
     * 一万到一亿用 "万" 做单位
     * 一亿及以上用"亿"做单位
     */
    public static String formatCount(int num) {
        // Traces: 123456 rounds 123.456 to 123, giving "12.3万". 50000 gives "5.0万", which becomes
        // "5万". 250000000 gives "2.5亿". Any ".0" substring is removed, so 100000 becomes "10万".
        return num < 10000 ?
                String.valueOf(num) :
                num < 100000000 ?
                        (Math.round(num / 1000.0) / 10.0 + "万").replace(".0", "") :
                        (Math.round(num / 10000000.0) / 10.0 + "亿").replace(".0", "");
    }

    /**
     * Values below 10000 are printed as they are. From 10000 to 99999, the value keeps one decimal
     * in 万 with ".0" intact, so 20000 gives "2.0万". From 100000 up, it is rounded to whole 万, so
     * 123456 gives round(12.3456), which is "12万".
     */
    public static String formatCountShort(int num) {
        StringBuilder stringBuilder = new StringBuilder();
        if (num < 10000L) {
            stringBuilder.append(num);
        } else if (num < 100000) {
            stringBuilder.append(Math.round(num / 1000.0) / 10.0);
            stringBuilder.append("万");
        } else {
            stringBuilder.append(Math.round(num / 10000.0));
            stringBuilder.append("万");
            return stringBuilder.toString().replace(".0", "");
        }
        return stringBuilder.toString();
    }

    public static String padWithZero(int i){
        // Only 1 to 9 are padded, so 7 gives "07", while 0, negatives and values of 10 or more are
        // returned unchanged.
        String valueOf = String.valueOf(i);
        if(i > 0 && i < 10){
            valueOf = "0" + valueOf;
        }
        return valueOf;
    }
}
