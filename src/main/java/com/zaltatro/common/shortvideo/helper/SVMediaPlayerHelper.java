/*
 * A routed audio player for an AudioEntity, with seek, pause, stop and release. A ProgressListener
 * receives progress as a long named ms, while getCurrentPosition returns an int.
 */
package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface SVMediaPlayerHelper extends RouteService {
    void setProgressListener(ProgressListener listener);

    void seekTo(int position);

    void play(AudioEntity audioEntity, boolean autoStart);

    void pause();

    boolean isPlaying();

    boolean isPrepared();

    int getCurrentPosition();

    void stop();

    void release();

    interface ProgressListener {
        void onProgress(long ms);
    }
}
