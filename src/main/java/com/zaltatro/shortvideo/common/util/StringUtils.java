package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: counts shown with 万/亿 units, number parsing with defaults, byte-length cuts,
 * keyword highlighting.
 */
public class StringUtils {

    private static final long TEN_THOUSAND = 10000L;
    private static final long HUNDRED_MILLION = 100000000L;

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    // ------------------------------------------------------------ counts

    /**
     * A count as shown under a video: below 10,000 as is; then "1.2万"; from 100,000,000 "1.2亿".
     * One decimal, dropped when it is 0.
     */
    public static String formatCount(long count) {
        if (count < 0) {
            count = 0;
        }
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        if (count < HUNDRED_MILLION) {
            return oneDecimal(count / (double) TEN_THOUSAND) + "万";
        }
        return oneDecimal(count / (double) HUNDRED_MILLION) + "亿";
    }

    public static String formatCount(String count) {
        return formatCount(parseLongOr(count, 0));
    }

    /**
     * {@link #formatCount(long)} with the unit drawn smaller than the digits.
     */
    public static CharSequence formatCountSpan(long count) {
        String text = formatCount(count);
        if (text.endsWith("万") || text.endsWith("亿")) {
            SpannableString span = new SpannableString(text);
            span.setSpan(new RelativeSizeSpan(0.8f), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
        return text;
    }

    private static String oneDecimal(double value) {
        BigDecimal bd = new BigDecimal(value).setScale(1, RoundingMode.DOWN);
        String s = bd.toPlainString();
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    /**
     * A file size in B, KB, MB or GB with up to two decimals.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return formatDecimal(kb, 2) + "KB";
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return formatDecimal(mb, 2) + "MB";
        }
        return formatDecimal(mb / 1024.0, 2) + "GB";
    }

    /**
     * The value rounded half-up to the given decimal places, trailing zeros dropped.
     */
    public static String formatDecimal(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(Math.max(0, scale), RoundingMode.HALF_UP);
        String s = bd.toPlainString();
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * The value rounded half-up to the given decimal places, always showing them ("1.0").
     */
    public static String roundFloat(float value, int scale) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            value = 0f;
        }
        return new BigDecimal(Float.toString(value)).setScale(Math.max(0, scale), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatTime(SimpleDateFormat format, long time) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        return format.format(new Date(time));
    }

    // ------------------------------------------------------------ parsing

    public static int parseIntOr(String text, int def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long parseLongOr(String text, long def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static float parseFloatOr(String text, float def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------------ cutting

    /**
     * Cuts the text to at most {@code maxBytes} bytes in the given charset, never splitting a
     * character. With {@code ellipsis} a cut text ends with "...", counted within the limit. An
     * unknown charset is the caller's to handle (callers then keep the whole text).
     */
    public static String subStrByByteLen(String text, String charset, int maxBytes, boolean ellipsis)
            throws UnsupportedEncodingException {
        if (text == null) {
            return "";
        }
        if (text.getBytes(charset).length <= maxBytes) {
            return text;
        }
        int limit = ellipsis ? Math.max(0, maxBytes - 3) : maxBytes;
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int len = ch.getBytes(charset).length;
            if (used + len > limit) {
                break;
            }
            sb.append(ch);
            used += len;
            i += Character.charCount(cp);
        }
        if (ellipsis) {
            sb.append("...");
        }
        return sb.toString();
    }

    // ------------------------------------------------------------ highlighting

    /**
     * The text with each occurrence of the keyword (case-insensitive) in the given colour.
     */
    public static CharSequence highlightMatch(String text, String keyword, int color) {
        return highlight(text, keyword, color, false);
    }

    /**
     * The text with each occurrence of the keyword in the given colour, bold when asked.
     */
    public static CharSequence highlightMatchBold(String text, String keyword, int color, boolean bold) {
        return highlight(text, keyword, color, bold);
    }

    private static CharSequence highlight(String text, String keyword, int color, boolean bold) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(keyword)) {
            return builder;
        }
        int keyLen = keyword.length();
        int from = 0;
        while (from <= text.length() - keyLen) {
            if (!text.regionMatches(true, from, keyword, 0, keyLen)) {
                from++;
                continue;
            }
            int index = from;
            int end = index + keyLen;
            builder.setSpan(new ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return builder;
    }

    // ------------------------------------------------------------ misc

    /**
     * A file-name-safe key for the text: its MD5.
     */
    public static String toCacheKey(String text) {
        return Md5Utils.md5(nullToEmpty(text));
    }

    /**
     * A string resource formatted with the arguments.
     */
    public static String getString(int resId, Object... args) {
        Context context = AppGlobal.getApplication();
        if (context == null) {
            return "";
        }
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
