package com.zaltatro.shortvideoapp.module.videotemplate.select.event;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Posted when local material was picked while the song is still downloading: the subscriber that
 * owns the download calls back with the song once its file is there.
 */
public class AudioSelectedEvent {

    public interface Callback {
        void onAudioSelected(AudioEntity audioEntity);
    }

    public final Callback callback;

    public AudioSelectedEvent(Callback callback) {
        this.callback = callback;
    }
}
