package com.zaltatro.fanxing.shortvideo.song.entity;

public class SingerCatalogEntity {
}
