package com.zaltatro.fanxing.core.common.validate;

import java.util.regex.Pattern;

/**
 * Input checks by name (used through {@link ValidateRule}): isEmpty(text),
 * validateLength(text, min, max), lettersAndNumbers(text), chineseAndLetterAndNumber(text).
 */
public final class StringValidate {

    private static final Pattern LETTERS_AND_NUMBERS = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern CHINESE_LETTERS_NUMBERS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    private StringValidate() {
    }

    /** True when the rule is broken (its check gives the failing result). */
    public static boolean validate(ValidateRule<?> rule) {
        if (rule == null) {
            return false;
        }
        return check(rule.method, rule.args) == rule.failWhen;
    }

    static boolean check(String method, Object[] args) {
        String text = args.length > 0 && args[0] != null ? String.valueOf(args[0]) : null;
        if ("isEmpty".equals(method)) {
            return isEmpty(text);
        } else if ("validateLength".equals(method)) {
            int min = args.length > 1 ? toInt(args[1]) : 0;
            int max = args.length > 2 ? toInt(args[2]) : Integer.MAX_VALUE;
            return validateLength(text, min, max);
        } else if ("lettersAndNumbers".equals(method)) {
            return lettersAndNumbers(text);
        } else if ("chineseAndLetterAndNumber".equals(method)) {
            return chineseAndLetterAndNumber(text);
        }
        throw new IllegalArgumentException("unknown check " + method);
    }

    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Null, "" or only spaces. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** min <= length <= max (null has length 0). */
    public static boolean validateLength(String text, int min, int max) {
        int len = text == null ? 0 : text.length();
        return len >= min && len <= max;
    }

    public static boolean lettersAndNumbers(String text) {
        return text != null && LETTERS_AND_NUMBERS.matcher(text).matches();
    }

    public static boolean chineseAndLetterAndNumber(String text) {
        return text != null && CHINESE_LETTERS_NUMBERS.matcher(text).matches();
    }
}
