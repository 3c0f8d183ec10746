/*
 * Holds the beat given at construction and redirects each onStateChanged to onBeatStateChanged
 * with that beat instead of the audio entity; subclasses override onBeatStateChanged.
 */
package com.zaltatro.fanxing.shortvideo.download;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class BeatDownloadCallback extends DefaultAudioDownloadCallback {

    private BeatEntity beat;

    public BeatDownloadCallback(BeatEntity beatEntity) {
        beat = beatEntity;
    }

    @Override
    public void onStateChanged(AudioEntity audioEntity, int state, int err) {
        onBeatStateChanged(beat, state, err);
    }

    public void onBeatStateChanged(BeatEntity beatEntity, int state, int err) {

    }
}
