package com.zaltatro.fanxing.shortvideo.song.manager;

public class TopicManager {
}
