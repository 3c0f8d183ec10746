package com.zaltatro.fanxing.shortvideo.config;

public class RecorderFlags {
}
