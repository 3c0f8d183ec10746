package com.zaltatro.framework.lyric4.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a lyric row into the words that are highlighted one by one: each CJK character or
 * punctuation mark alone, runs of letters and digits (with apostrophes and hyphens) as one word;
 * spaces stay with the word before them, so joining the words gives the row back.
 */
public class LyricTextSplitter {

    public static String[] split(String text) {
        if (text == null || text.isEmpty()) {
            return new String[]{""};
        }
        List<String> words = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int i = 0;
        int n = text.length();
        while (i < n) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                current.appendCodePoint(cp);
            } else if (isWordChar(cp)) {
                if (current.length() > 0 && !endsWithWordChar(current)) {
                    words.add(current.toString());
                    current.setLength(0);
                }
                current.appendCodePoint(cp);
            } else {
                if (current.length() > 0) {
                    words.add(current.toString());
                    current.setLength(0);
                }
                current.appendCodePoint(cp);
            }
            i += len;
        }
        if (current.length() > 0) {
            words.add(current.toString());
        }
        return words.toArray(new String[0]);
    }

    private static boolean endsWithWordChar(StringBuilder sb) {
        int cp = sb.codePointBefore(sb.length());
        return isWordChar(cp);
    }

    private static boolean isWordChar(int cp) {
        if (cp == '\'' || cp == '-') {
            return true;
        }
        if (!Character.isLetterOrDigit(cp)) {
            return false;
        }
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        return script != Character.UnicodeScript.HAN && script != Character.UnicodeScript.HIRAGANA
                && script != Character.UnicodeScript.KATAKANA && script != Character.UnicodeScript.HANGUL;
    }
}
