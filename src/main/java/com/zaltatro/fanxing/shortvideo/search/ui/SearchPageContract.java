package com.zaltatro.fanxing.shortvideo.search.ui;

public class SearchPageContract {
}
