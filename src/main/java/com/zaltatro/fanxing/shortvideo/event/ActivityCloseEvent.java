package com.zaltatro.fanxing.shortvideo.event;

/**
 * Asks the screens of the publish flow to close.
 */
public class ActivityCloseEvent {
}
