/*
 * Pairs a keyword with an int source value, both set by the constructor.
 */
package com.zaltatro.fanxing.shortvideo.search.model;

public class SearchKeywordSource {
    public String keyword;
    public int source;

    public SearchKeywordSource(String keyword, int source) {
        this.keyword = keyword;
        this.source = source;
    }
}
