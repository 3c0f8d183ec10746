package com.zaltatro.fanxing.shortvideo.search.entity;

public class SearchMaterialHot {
}
