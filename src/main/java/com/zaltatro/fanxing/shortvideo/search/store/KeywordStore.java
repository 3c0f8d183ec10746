package com.zaltatro.fanxing.shortvideo.search.store;

public interface KeywordStore {
}
