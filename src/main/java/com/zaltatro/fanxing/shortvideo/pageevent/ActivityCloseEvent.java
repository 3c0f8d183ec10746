package com.zaltatro.fanxing.shortvideo.pageevent;

public class ActivityCloseEvent {
}
