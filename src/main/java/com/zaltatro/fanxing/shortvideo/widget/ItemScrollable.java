package com.zaltatro.fanxing.shortvideo.widget;

public interface ItemScrollable {
}
