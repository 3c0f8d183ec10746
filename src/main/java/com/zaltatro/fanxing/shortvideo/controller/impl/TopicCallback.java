package com.zaltatro.fanxing.shortvideo.controller.impl;

public interface TopicCallback {
}
