package com.zaltatro.shortvideoapp.module.player.download;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import de.greenrobot.event.EventBus;

/**
 * The one "save video to phone" of the share panels that may run at a time. The share item
 * ("download", type 12) does the download and ends it with a ShareEvent: status 0 saved, any other
 * status failed. Until then a second download is refused.
 */
public class VideoDownloadManager {

    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private OpusInfo downloading;
    private int source;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    protected VideoDownloadManager() {
    }

    public synchronized boolean isDownloading() {
        return downloading != null;
    }

    public synchronized OpusInfo getDownloadingOpus() {
        return downloading;
    }

    /**
     * @param source where the video was shared from (statistics)
     */
    public synchronized void startDownload(OpusInfo opusInfo, int source) {
        if (opusInfo == null) {
            return;
        }
        downloading = opusInfo;
        this.source = source;
        opusInfo.isShareDownloading = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(ShareEvent event) {
        OpusInfo finished;
        int from;
        synchronized (this) {
            if (downloading == null || event == null) {
                return;
            }
            // Only the end of the download (type 12) or a failure ends it.
            if (event.status == 0 && event.type != 12) {
                return;
            }
            finished = downloading;
            from = source;
            downloading = null;
        }
        finished.isShareDownloading = false;
        EventBus.getDefault().unregister(this);
        StatisticsReporter.onEvent(event.status == 0 ? "dk_video_download_success" : "dk_video_download_fail",
                finished.id, String.valueOf(from));
    }
}
