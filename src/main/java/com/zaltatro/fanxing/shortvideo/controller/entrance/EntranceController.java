package com.zaltatro.fanxing.shortvideo.controller.entrance;

public interface EntranceController {
}
