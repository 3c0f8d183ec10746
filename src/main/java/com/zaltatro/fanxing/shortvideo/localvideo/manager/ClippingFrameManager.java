package com.zaltatro.fanxing.shortvideo.localvideo.manager;

public class ClippingFrameManager {
}
