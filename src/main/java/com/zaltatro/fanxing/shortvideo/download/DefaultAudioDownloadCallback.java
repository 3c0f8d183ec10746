/*
 * Empty AudioDownloadCallback, so subclasses such as BeatDownloadCallback override only the hooks
 * they need.
 */
package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class DefaultAudioDownloadCallback implements AudioDownloadCallback {

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStateChanged(AudioEntity audioEntity, int state, int err) {

    }

    @Override
    public void onProgress(int progress) {

    }
}
