package com.zaltatro.fanxing.shortvideo.entity;

public class RecordBeatEntity {
}
