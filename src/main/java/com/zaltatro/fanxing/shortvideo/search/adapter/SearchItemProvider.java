package com.zaltatro.fanxing.shortvideo.search.adapter;

/**
 * A result list of the search that highlights the searched keyword in its items.
 */
public interface SearchItemProvider {

    void setKeyword(String keyword);
}
