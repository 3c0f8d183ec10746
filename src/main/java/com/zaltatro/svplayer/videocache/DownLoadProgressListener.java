package com.zaltatro.svplayer.videocache;

/**
 * Progress of a video download into the cache.
 */
public interface DownLoadProgressListener {
    /**
     * @param url               the video url
     * @param percentsAvailable how much of the file is cached, 0..100
     * @param speedKbps         the current download speed in kilobytes per second
     */
    void onProgress(String url, int percentsAvailable, float speedKbps);
}
