package com.zaltatro.shortvideoapp.module.player.download;

/**
 * The video download of the feed's share panel; the same single download as the player's
 * (VideoDownloadManager), so only one runs at a time across the app.
 */
public class VideoDownloader extends VideoDownloadManager {

    private static final VideoDownloader INSTANCE = new VideoDownloader();

    public static VideoDownloader getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized boolean isDownloading() {
        return super.isDownloading() || VideoDownloadManager.getInstance().isDownloading();
    }
}
