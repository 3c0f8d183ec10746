package com.zaltatro.fanxing.shortvideo.widget;

public class RecordProgressView {
}
