package com.zaltatro.fanxing.shortvideo.song.adapter;

public class SongListAdapter {
}
