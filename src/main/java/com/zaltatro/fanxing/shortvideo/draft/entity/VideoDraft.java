package com.zaltatro.fanxing.shortvideo.draft.entity;

public class VideoDraft {
}
