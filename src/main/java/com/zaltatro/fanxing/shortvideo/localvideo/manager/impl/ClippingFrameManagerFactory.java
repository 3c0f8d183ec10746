package com.zaltatro.fanxing.shortvideo.localvideo.manager.impl;

public class ClippingFrameManagerFactory {
}
