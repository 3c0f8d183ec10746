/*
 * Holds one row's words with their begin and delay times as parallel arrays, and can cut the
 * arrays to a common length so that each index refers to the same word in all three.
 */
package com.zaltatro.framework.lyric.entity;

public class WordTiming {

    private String[] words;
    private long[] wordBeginTimes;
    private long[] wordDelayTimes;

    /**
     * Keeps the given array references as they are; trimToMinSize may later swap them for shorter
     * copies, which leaves the caller's arrays unchanged.
     */
    public WordTiming(String[] rowWords, long[] rowWordBegin, long[] rowWordDelay) {
        this.words = rowWords;
        this.wordBeginTimes = rowWordBegin;
        this.wordDelayTimes = rowWordDelay;
    }

    public String[] getWords() {
        return words;
    }

    public long[] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public long[] getWordDelayTimes() {
        return wordDelayTimes;
    }

    /**
     * 把所有的数组的size调整为 MINIMUM
     */
    public void trimToMinSize() {

        int wordsSize = words.length;
        int wordsBeginSize = wordBeginTimes.length;
        int wordsDelaySize = wordDelayTimes.length;

        // With 5 words, 6 begin times and 5 delays the minimum is 5, so only the begin times are
        // copied into a new array of 5; arrays already at that length are kept.
        int minSize = wordsSize;
        if (minSize > wordsBeginSize)
            minSize = wordsBeginSize;
        if (minSize > wordsDelaySize)
            minSize = wordsDelaySize;

        if (wordsSize > minSize) {
            String[] reSizedWords = new String[minSize];
            System.arraycopy(words, 0, reSizedWords, 0, minSize);
            words = reSizedWords;
        }
        if (wordsBeginSize > minSize) {
            long[] reSizedWordBegin = new long[minSize];
            System.arraycopy(wordBeginTimes, 0, reSizedWordBegin, 0, minSize);
            wordBeginTimes = reSizedWordBegin;
        }
        if (wordsDelaySize > minSize) {
            long[] reSizedWordsDelay = new long[minSize];
            System.arraycopy(wordDelayTimes, 0, reSizedWordsDelay, 0, minSize);
            wordDelayTimes = reSizedWordsDelay;
        }
    }
}
