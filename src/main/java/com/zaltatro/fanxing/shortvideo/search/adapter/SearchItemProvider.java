package com.zaltatro.fanxing.shortvideo.search.adapter;

public interface SearchItemProvider {
}
