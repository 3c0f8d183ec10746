package com.zaltatro.fanxing.shortvideo.notify;

/**
 * Asks the recorder to close.
 */
public class RecordCloseEvent {
}
