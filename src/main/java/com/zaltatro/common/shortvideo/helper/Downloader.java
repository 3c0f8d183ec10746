package com.zaltatro.common.shortvideo.helper;

import android.app.Activity;

import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved under "IDownloader", not under its type name.
 */
public interface Downloader extends RouteService {
    DownloadManager2 getDownloadManager();

    void download(Activity activity, String key, String fileName, String hashValue, int i);

    /** The download manager, under the name of a factory method. */
    default DownloadManager2 create() {
        return getDownloadManager();
    }
}
