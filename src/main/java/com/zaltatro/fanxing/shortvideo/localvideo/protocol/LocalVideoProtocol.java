package com.zaltatro.fanxing.shortvideo.localvideo.protocol;

public class LocalVideoProtocol {
}
