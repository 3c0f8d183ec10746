package com.zaltatro.fanxing.shortvideo.download;

public class DownloadListener2 {
}
