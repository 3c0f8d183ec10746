package com.zaltatro.fanxing.shortvideo.controller.entrance.event;

public class EntranceEvent {
}
