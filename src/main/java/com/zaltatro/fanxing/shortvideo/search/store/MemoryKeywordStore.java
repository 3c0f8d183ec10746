/*
 * Keeps the last keyword set in a plain field, so it lasts only as long as this instance.
 */
package com.zaltatro.fanxing.shortvideo.search.store;

/**
 * 描述：内存持久化关键词
 */

public class MemoryKeywordStore implements KeywordStore {

    private String keyword;

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
