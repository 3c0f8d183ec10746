package com.zaltatro.fanxing.shortvideo.song.download;

public class LyricDownloader {
}
