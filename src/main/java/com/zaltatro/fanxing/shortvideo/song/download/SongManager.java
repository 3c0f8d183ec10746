package com.zaltatro.fanxing.shortvideo.song.download;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.song.manager.SongDownloader;

/**
 * Gets the lyric file of a montage's song (through SongDownloader).
 */
public class SongManager {

    private static final SongManager instance = new SongManager();

    public interface SongDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess(String path, int musicLength);
    }

    private SongManager() {
    }

    public static SongManager getInstance() {
        return instance;
    }

    public void downloadAudio(Context context, String hash, String name, long durationMs, final SongDownloadListener listener) {
        SongDownloader.getInstance().downloadLyric(context, hash, name, durationMs, new SongDownloader.SongDownloadCallback() {
            @Override
            public void onLyricReady(String path, int lyricAdjustMs) {
                listener.onDownloadSuccess(path, lyricAdjustMs);
            }

            @Override
            public void onLyricFail() {
                listener.onDownloadFailed();
            }
        });
    }
}
