package com.zaltatro.shortvideoapp.appImpl;

import android.app.Activity;

import com.zaltatro.common.shortvideo.helper.DownloadManager2;
import com.zaltatro.common.shortvideo.helper.Downloader;
import com.zaltatro.fanxing.common.filemanager.FileDownloadManager;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;

/**
 * Registered with ServiceRouter under "IDownloader". Every caller gets a download manager of its
 * own (a RecordMaterialManager), since each one ends its work with cancelAll.
 */
public class DownloadGate implements Downloader {

    private DownloadGate() {
    }

    private static class Holder {
        private static final DownloadGate INSTANCE = new DownloadGate();
    }

    public static DownloadGate getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public DownloadManager2 getDownloadManager() {
        return new RecordMaterialManager();
    }

    /**
     * Downloads a song in the background through the file download manager: key is the audio id,
     * fileName the song name, hashValue the song's hash, taskType the kind of task.
     */
    @Override
    public void download(Activity activity, String key, String fileName, String hashValue, int taskType) {
        if (activity == null) {
            return;
        }
        FileDownloadManager.getInstance(activity).downloadSong(hashValue, null, fileName, key, false, taskType);
    }
}
