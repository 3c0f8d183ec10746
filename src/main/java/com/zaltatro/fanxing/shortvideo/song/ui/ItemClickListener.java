package com.zaltatro.fanxing.shortvideo.song.ui;

public class ItemClickListener {
}
