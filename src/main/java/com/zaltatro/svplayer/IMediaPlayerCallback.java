package com.zaltatro.svplayer;

/**
 * Events of SVPlayerNative: 3 completion, 5 error (what, extra), 6 info (what, extra),
 * 10 first frame rendered, 11 buffering start, 12 buffering end, 13 first frame demuxed.
 */
public interface IMediaPlayerCallback {
    void onEventCallback(int msg, int arg1, int arg2);
}
