package com.zaltatro.fanxing.shortvideo.song.api;

public class CatalogSongProtocol {
}
