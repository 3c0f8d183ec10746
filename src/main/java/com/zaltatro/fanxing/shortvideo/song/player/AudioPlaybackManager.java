package com.zaltatro.fanxing.shortvideo.song.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.helper.SVMediaPlayerHelper;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The one music player of the song lists, the song page and the recorder (routed as
 * "SVMediaPlayerHelper"). It plays one AudioEntity at a time from its path (a local file or a
 * url), marks the entity's isPlaying, reports the position every 100 ms while playing, and
 * also holds the song the user picked (setCurrentAudio / save) until it is cleared.
 */
public class AudioPlaybackManager implements SVMediaPlayerHelper {

    private static final long PROGRESS_INTERVAL = 100;

    private static volatile AudioPlaybackManager instance;

    public static AudioPlaybackManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlaybackManager.class) {
                if (instance == null) {
                    instance = new AudioPlaybackManager();
                }
            }
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioEntity currentAudio;
    private AudioEntity playingAudio;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean saved;
    private ProgressListener progressListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && isPlaying()) {
                if (progressListener != null) {
                    progressListener.onProgress(getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlaybackManager() {
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public AudioEntity getCurrentAudio() {
        return currentAudio;
    }

    public void setCurrentAudio(AudioEntity audioEntity) {
        currentAudio = audioEntity;
        saved = false;
    }

    /**
     * Keeps the given song as the user's choice; with play it also starts playing it.
     */
    public void save(AudioEntity audioEntity, boolean play) {
        currentAudio = audioEntity;
        saved = audioEntity != null;
        if (play && audioEntity != null) {
            play(audioEntity, true);
        }
    }

    public boolean isSaved() {
        return saved && currentAudio != null;
    }

    /**
     * Forgets the chosen song (playback is left alone).
     */
    public void clear() {
        saved = false;
        currentAudio = null;
    }

    /**
     * Starts the given song from its start offset; the song that was playing stops. With
     * autoStart false the song is only prepared.
     */
    @Override
    public void play(AudioEntity audioEntity, boolean autoStart) {
        if (audioEntity == null || TextUtils.isEmpty(audioEntity.path)) {
            return;
        }
        releasePlayer();
        if (playingAudio != null && playingAudio != audioEntity) {
            playingAudio.isPlaying = false;
        }
        playingAudio = audioEntity;
        currentAudio = audioEntity;
        startWhenPrepared = autoStart;
        prepared = false;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(audioEntity.path);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    if (playingAudio != null && playingAudio.start > 0) {
                        p.seekTo(playingAudio.start);
                    }
                    if (startWhenPrepared) {
                        startPlayer();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    if (playingAudio != null) {
                        playingAudio.isPlaying = false;
                    }
                    handler.removeCallbacks(progressTask);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == player) {
                        stop();
                    }
                    return true;
                }
            });
            mp.prepareAsync();
            audioEntity.isPlaying = autoStart;
        } catch (Exception e) {
            e.printStackTrace();
            audioEntity.isPlaying = false;
            releasePlayer();
        }
    }

    /**
     * Toggles the given song: a playing song pauses, a paused one goes on, another song starts
     * from its beginning. With play false the song is stopped.
     */
    public void switchPlay(AudioEntity audioEntity, boolean play) {
        if (audioEntity == null) {
            return;
        }
        if (!play) {
            if (isSame(audioEntity, playingAudio)) {
                stop();
            }
            audioEntity.isPlaying = false;
            return;
        }
        if (isSame(audioEntity, playingAudio) && player != null) {
            if (isPlaying()) {
                pause();
            } else if (prepared) {
                startPlayer();
            } else {
                startWhenPrepared = true;
                audioEntity.isPlaying = true;
            }
        } else {
            play(audioEntity, true);
        }
    }

    private static boolean isSame(AudioEntity a, AudioEntity b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        return !TextUtils.isEmpty(a.hash) && a.hash.equals(b.hash) && TextUtils.equals(a.path, b.path);
    }

    private void startPlayer() {
        if (player != null && prepared) {
            player.start();
            if (playingAudio != null) {
                playingAudio.isPlaying = true;
            }
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        if (playingAudio != null) {
            playingAudio.isPlaying = false;
        }
        handler.removeCallbacks(progressTask);
    }

    @Override
    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean isPrepared() {
        return player != null && prepared;
    }

    @Override
    public int getCurrentPosition() {
        try {
            return player != null && prepared ? player.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Stops and frees the player; the current song stays known until reset.
     */
    @Override
    public void stop() {
        if (playingAudio != null) {
            playingAudio.isPlaying = false;
        }
        releasePlayer();
    }

    @Override
    public void release() {
        stop();
        progressListener = null;
    }

    /**
     * Stops playing and forgets the current song and the listener.
     */
    public void reset() {
        stop();
        currentAudio = null;
        saved = false;
        progressListener = null;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        startWhenPrepared = false;
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.reset();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
