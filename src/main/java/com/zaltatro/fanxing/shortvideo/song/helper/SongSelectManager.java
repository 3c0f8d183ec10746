package com.zaltatro.fanxing.shortvideo.song.helper;

public class SongSelectManager {
}
