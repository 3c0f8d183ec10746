package com.zaltatro.fanxing.shortvideo.event;

public class OpusPublishedEvent {
}
