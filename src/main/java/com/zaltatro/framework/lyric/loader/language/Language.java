package com.zaltatro.framework.lyric.loader.language;

/**
 * Which text of the lyrics to show: the original, its translation, or its transliteration.
 */
public enum Language {
    Origin, Translation, Transliteration
}
