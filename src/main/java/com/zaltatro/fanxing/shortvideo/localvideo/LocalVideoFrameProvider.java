package com.zaltatro.fanxing.shortvideo.localvideo;

public class LocalVideoFrameProvider {
}
