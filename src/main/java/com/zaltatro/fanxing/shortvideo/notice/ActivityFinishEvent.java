package com.zaltatro.fanxing.shortvideo.notice;

public class ActivityFinishEvent {
}
