package com.zaltatro.fanxing.shortvideo.event;

/**
 * Leaves the whole record / import / publish flow: each screen saves what it must and finishes.
 */
public class ExitEvent {
}
