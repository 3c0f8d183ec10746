package com.zaltatro.fanxing.shortvideo.localvideo.entity;

public class SVLocalVideoInfoEntity {
}
