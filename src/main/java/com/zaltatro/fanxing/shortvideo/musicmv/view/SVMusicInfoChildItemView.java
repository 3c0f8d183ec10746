package com.zaltatro.fanxing.shortvideo.musicmv.view;

public class SVMusicInfoChildItemView {
}
