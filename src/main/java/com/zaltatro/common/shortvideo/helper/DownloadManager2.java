/*
 * A routed download manager, reached through Downloader.getDownloadManager. It looks up a
 * DownloadItem by key, fetches beats and audio with separate callback types, prefetches by id and
 * page, and can be paused or cancelled as a whole.
 */
package com.zaltatro.common.shortvideo.helper;

import android.content.Context;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.DialogUtils.DialogCallback;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public interface DownloadManager2 extends RouteService {
    DownloadItem getDownloadItem(String key);

    void cancelAll();

    void prefetch(Context context, int id, int page);

    /**
     * This overload differs from the one above only by the added DialogCallback.
     */
    void prefetch(Context context, int id, int page, DialogCallback callback);

    void downloadBeat(Context context, BeatEntity beatEntity, BeatDownloadCallback callback);

    void downloadAudio(AudioEntity audioEntity, AudioDownloadCallback callback);

    /**
     * There is no separate resume method; setPaused(false) is the way back from setPaused(true).
     */
    void setPaused(boolean paused);
}
