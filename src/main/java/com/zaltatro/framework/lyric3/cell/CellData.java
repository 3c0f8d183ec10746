package com.zaltatro.framework.lyric3.cell;

import com.zaltatro.framework.lyric.loader.language.Language;

/**
 * One text of a lyric cell (the original, its translation or its transliteration): its words by
 * row and the rows' timing.
 */
public class CellData {

    public final Language language;
    public final RowData rows;
    public int rowCount;
    private String[][] words;

    public CellData(Language language, String[] words, RowData rows) {
        this.language = language;
        this.words = new String[][]{words != null ? words : new String[0]};
        this.rows = rows;
        this.rowCount = 1;
    }

    public String[][] getWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words;
    }

    /** Each row's words joined. */
    public String[] getRowTexts() {
        String[] texts = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            StringBuilder sb = new StringBuilder();
            if (words[i] != null) {
                for (String w : words[i]) {
                    if (w != null) {
                        sb.append(w);
                    }
                }
            }
            texts[i] = sb.toString();
        }
        return texts;
    }
}
