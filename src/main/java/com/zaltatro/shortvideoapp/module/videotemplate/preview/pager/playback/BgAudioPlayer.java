package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

/**
 * The background song of a montage preview: an AudioPlayer that is told what to play with
 * play(path, start, end) and reports the end of the part through a CompletionCallback.
 */
public class BgAudioPlayer extends AudioPlayer {

    public interface CompletionCallback {
        void onCompletion();
    }

    public void setOnCompletionListener(final CompletionCallback callback) {
        setCompletionListener(callback == null ? null : new CompletionListener() {
            @Override
            public void onCompletion() {
                callback.onCompletion();
            }
        });
    }

    /**
     * Prepares the part startMs..endMs (-1: to the end) of the file; it starts on start().
     */
    public void play(String path, int startMs, int endMs) {
        setDataSource(path, startMs, endMs);
    }
}
