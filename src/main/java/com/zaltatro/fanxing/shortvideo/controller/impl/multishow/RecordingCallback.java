/*
 * Recording events a listener receives: start, stop, and a deletion reporting restMs.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

public interface RecordingCallback {
    void onStartRecording();
    void onStopRecording();
    void onRecordDeleted(long restMs);
}
