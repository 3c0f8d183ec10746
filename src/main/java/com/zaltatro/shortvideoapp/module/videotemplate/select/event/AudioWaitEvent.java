package com.zaltatro.shortvideoapp.module.videotemplate.select.event;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Posted by the recorder's material page when it must wait for the song file: the subscriber
 * that downloads the song calls back once it is ready.
 */
public class AudioWaitEvent {

    public interface Callback {
        void onAudioReady(AudioEntity audioEntity);
    }

    public final Callback callback;

    public AudioWaitEvent(Callback callback) {
        this.callback = callback;
    }
}
