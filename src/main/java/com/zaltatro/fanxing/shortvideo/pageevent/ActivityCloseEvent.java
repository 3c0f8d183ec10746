package com.zaltatro.fanxing.shortvideo.pageevent;

/**
 * Asks the pages of the local-video import flow to close.
 */
public class ActivityCloseEvent {
}
