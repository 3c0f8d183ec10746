package com.zaltatro.fanxing.shortvideo.topic.ui;

public class CreateTopicActivity {
}
