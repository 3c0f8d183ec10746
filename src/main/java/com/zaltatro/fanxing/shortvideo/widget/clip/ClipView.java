package com.zaltatro.fanxing.shortvideo.widget.clip;

public class ClipView {
}
