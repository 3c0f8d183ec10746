/*
 * Callback for one audio download: a preparation signal, state changes with an error code, and
 * progress.
 */
package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface AudioDownloadCallback {

    void onPrepare();

    void onStateChanged(AudioEntity audioEntity, int state, int err);

    void onProgress(int progress);

}
