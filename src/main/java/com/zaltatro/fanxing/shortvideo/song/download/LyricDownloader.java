package com.zaltatro.fanxing.shortvideo.song.download;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.song.manager.SongDownloader;

/**
 * Gets a song's lyric file for the players (through SongDownloader).
 */
public class LyricDownloader {

    private static final LyricDownloader instance = new LyricDownloader();

    public interface DownloadCallback {
        void onDownloadFailed();

        /**
         * @param result     the lyric file
         * @param timeLength the lyric's time adjustment in ms
         */
        void onDownloaded(String result, int timeLength);
    }

    private LyricDownloader() {
    }

    public static LyricDownloader getInstance() {
        return instance;
    }

    public void downloadLyric(Context context, String hash, String name, long durationMs, final DownloadCallback callback) {
        SongDownloader.getInstance().downloadLyric(context, hash, name, durationMs, new SongDownloader.SongDownloadCallback() {
            @Override
            public void onLyricReady(String path, int lyricAdjustMs) {
                callback.onDownloaded(path, lyricAdjustMs);
            }

            @Override
            public void onLyricFail() {
                callback.onDownloadFailed();
            }
        });
    }
}
