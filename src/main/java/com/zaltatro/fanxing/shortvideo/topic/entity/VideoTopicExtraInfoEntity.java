package com.zaltatro.fanxing.shortvideo.topic.entity;

public class VideoTopicExtraInfoEntity {
}
