package com.zaltatro.fanxing.shortvideo.controller.entrance;

public class EntranceConfig {
}
