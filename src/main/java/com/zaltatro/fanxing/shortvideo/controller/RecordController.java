package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The recorder's presenter as the record panels see it; it also offers the recording lengths.
 */
public interface RecordController extends RecordLimitController {
}
