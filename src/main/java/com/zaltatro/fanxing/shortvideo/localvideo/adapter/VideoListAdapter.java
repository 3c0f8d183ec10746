package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

public class VideoListAdapter {
}
