package com.zaltatro.fanxing.shortvideo.player.widget;

public class ResizeSurfaceView {
}
