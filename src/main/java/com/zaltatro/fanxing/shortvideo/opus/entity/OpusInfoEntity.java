package com.zaltatro.fanxing.shortvideo.opus.entity;

public class OpusInfoEntity {
}
