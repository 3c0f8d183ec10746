package com.zaltatro.fanxing.shortvideo.notify;

public class RecordCloseEvent {
}
