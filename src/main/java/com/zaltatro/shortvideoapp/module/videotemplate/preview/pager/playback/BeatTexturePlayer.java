/*
 * Plays a beat demo: a silent MediaPlayer video drawn on a TextureView surface while an
 * AudioPlayer plays the song, with the video jumping to the next segment at each beat. restart
 * starts the chain: it gets the song from disk or the download manager, then the video from the
 * MediaDownload cache or a pre-download, then prepares the MediaPlayer. The video's onPrepared
 * prepares the audio, and the audio's onPrepared marks the player ready and calls play. Each step
 * reports a state through setState. Losing the surface sets needsReload, so the video is loaded
 * again when a new surface arrives while the player is attached, selected and not paused by the
 * user.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.DownloadManager2;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.ProgressListener;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.util.List;

public class BeatTexturePlayer extends BasePlayer<BeatEntity, TextureView> {
    /**
     * play needs both audioReady (set by the audio's onPrepared) and prepared (set by the video's
     * onPrepared). needsReload marks that the video must be loaded again because the surface was
     * missing or lost.
     */
    private boolean audioReady, needsReload, prepared, selected;
    /**
     * Set to 100 for a cached source, otherwise to the last reported download percent.
     */
    private int downloadPercent;
    private String videoUrl;
    private AudioPlayer audioPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * Created once and reused for later downloads. It is unregistered when a download reaches 100
     * or on release.
     */
    private DownLoadProgressListener progressListener;
    private DownloadManager2 audioDownloader;
    /**
     * Holds the latest audio callback; older callbacks ignore their events because they compare
     * themselves with this field.
     */
    private AudioDownloadCallback audioCallback;
    private BeatEntity beat;
    private Surface surface;
    private boolean userPaused;

    public BeatTexturePlayer(TextureView playerView) {
        super(playerView);
        audioDownloader = SvHelperProvider.getHelpers().downloadHelper.getDownloadManager();
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            //TextureView可用时回调
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new surface reloads the video only if a reload is pending and the player is
                // attached, selected and not paused by the user.
                surface = new Surface(surfaceTexture);
                if (needsReload && !userPaused && attached && selected) {
                    loadVideo(videoUrl);
                }
            }

            //TextureView大小改变时
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            //在指定Surface被销毁时调用,如果返回true,指示TextureView停止向指定Surface传递任何帧,
            // 然后Surface会被释放,调用此方法时，TextureView不再持有Surface的引用，也即Surface不可用,如果返回false,
            // 则由调用者负责调用 Surface.release().
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The surface field is cleared before stop, so any later prepare finds no surface
                // and defers with needsReload. The old Surface is released here, and returning
                // true leaves the texture's release to the TextureView.
                needsReload = true;
                Surface oldSurface = BeatTexturePlayer.this.surface;
                BeatTexturePlayer.this.surface = null;
                try {
                    setState(STATE_STOPPED);
                    stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return true;
            }

            //通过SurfaceTexture.updateTexImage()更新时调用
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Does nothing while detached. A cached source is prepared at once. Otherwise the player
     * reports an error when offline, or starts a pre-download and waits for its progress to reach
     * 100.
     */
    private void loadVideo(String source) {
        if (!attached) {
            return;
        }
        needsReload = false;
        if (MediaDownload.getProxy().isCached(source)) {
            downloadPercent = 100;
            preparePlayer();
        } else {
            if (!NetworkUtil.isNetworkConnected(AppGlobal.getApplication())) {
                setState(STATE_ERROR);
                return;
            }
            MediaDownload.preDownload(source, -1L);
            if (progressListener == null) {
                progressListener = new DownLoadProgressListener() {
                    @Override
                    public void onProgress(String s, int percentsAvailable, float v) {
                        downloadPercent = percentsAvailable;
                        Logger.debug("MediaDownload =  " + downloadPercent);
                        // The listener unregisters itself after preparing, so each download
                        // triggers a single prepare.
                        if (downloadPercent >= 100) {
                            preparePlayer();
                            MediaDownload.unregisterProgressListener(this);
                        }
                    }
                };
            }
            setState(STATE_LOADING);
            MediaDownload.registerProgressListener(progressListener, source);
        }
    }

    /**
     * Any previous MediaPlayer is released first. Volume is 0 because the sound comes from the
     * AudioPlayer.
     */
    private void preparePlayer() {
        prepared = false;
        try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(MediaDownload.getProxyPath(videoUrl));
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            // Without a surface, preparation stops after the data source is set, and the surface
            // callback loads the video again later.
            if (surface == null) {
                needsReload = true;
                return;
            }
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Audio preparation starts only once the video is prepared, so the two start close
            // together in play.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.info("SeekDemoPlayer", " mDemoPlayer onPrepared");
                    prepared = true;
                    setupAudioPlayback();
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // The first rendered frame is reported as STATE_RENDERING, which the
                    // controller uses to hide its first-frame cover.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        setState(STATE_RENDERING);
                    }
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            e.printStackTrace();
        }
    }

    @Override
    public void init() {

    }

    /**
     * Starts both players only when audio and video are prepared and the view is visible; a
     * pending reload runs the whole restart chain instead. If either part is unprepared, video
     * preparation runs again, which also prepares the audio again. IllegalStateException from
     * either player is printed.
     */
    @Override
    public void play() {
        if (attached) {
            try {
                if (audioReady && prepared && visible) {
                    if (needsReload) {
                        restart();
                    } else {
                        if (audioPlayer != null && mediaPlayer != null) {
                            if (!audioPlayer.isStarted()) {
                                audioPlayer.start();
                            }
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                            setState(10);
                        }

                    }
                } else if (!audioReady || !prepared) {
                    preparePlayer();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps both players, so a later play resumes them without preparing again.
     */
    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases both the video and the audio player, so a later play must prepare again.
     */
    @Override
    public void stop() {
        try {
            releasePlayer();
            stopAudioPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }


    /**
     * The prepared listener is cleared first, so a pending prepare does not reach a released
     * player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Besides stopping, this clears both ready flags, drops the download listener and cancels all
     * audio downloads.
     */
    @Override
    public void release() {
        audioReady = false;
        prepared = false;
        if (progressListener != null) {
            MediaDownload.unregisterProgressListener(progressListener);
            progressListener = null;
        }
        stop();
        if (audioDownloader != null) {
            audioDownloader.cancelAll();
        }
    }

    @Override
    public void seekTo(int position) {
        try{
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Works from the stored beat, so setData must come first. The chain starts with the audio.
     */
    @Override
    public void restart() {
        if (attached) {
            needsReload = false;
            setState(STATE_STOPPED);
            loadAudio(beat);
        }
    }

    /**
     * Reports false while detached, and also when the player is missing, because the resulting
     * exception is caught.
     */
    @Override
    public boolean isPlaying() {
        if (attached) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Milliseconds of song played past the beat start offset, updated by the audio progress
     * listener.
     */
    @Override
    public long getPlayTime() {
        return playTime;
    }

    public void setUserPaused(boolean paused) {
        userPaused = paused;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    /**
     * Only stores the beat and its video source; loading waits for restart. STATE_NEW_DATA makes
     * the controller reset its play counters.
     */
    @Override
    public void setData(BeatEntity data) {
        beat = data;
        videoUrl = data.conf.video;
        setState(STATE_NEW_DATA);
    }

    /**
     * The AudioPlayer is created once and reused, and its previous track is released before the
     * new one is prepared.
     */
    private void loadAudio(BeatEntity beat) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        stopAudioPlayer();
        prepareAudio(beat.audio);
    }

    /**
     * Skipped when there is no entity or no downloader. If the file at beat.audio.path exists, the
     * download is skipped and the video loads next.
     */
    private void prepareAudio(AudioEntity entity) {
        if (entity != null && audioDownloader != null) {
            Logger.info("SeekDemoPlayer", "downloadAudioEntity name" + entity.audio_name);
            setState(STATE_LOADING);
            //判断是否已经下载过
            if (FileUtil.isFileExist(beat.audio.path)) {
                loadVideo(videoUrl);
            } else {
                downloadAudio(entity);
            }
        }
    }

    /**
     * Events count only for the current callback and a matching song hash. The returned flags and
     * path are copied into beat.audio before branching: status 1 loads the video, and any other
     * status reports an error.
     */
    private void downloadAudio(final AudioEntity entity) {
        audioCallback = new AudioDownloadCallback() {

            @Override
            public void onStateChanged(AudioEntity audioEntity, int status, int errorCode) {
                if (audioEntity != null && audioCallback == this && audioPlayer != null
                        && beat != null && beat.audio != null
                        && beat.audio.hash != null && beat.audio.hash.equals(audioEntity.hash)) {
                    beat.audio.is_part = audioEntity.is_part;
                    beat.audio.is_replace = audioEntity.is_replace;
                    beat.audio.path = audioEntity.path;
                    if (status == 1) {
                        loadVideo(videoUrl);
                    } else {
                        setState(STATE_ERROR);
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onPrepare() {

            }
        };
        audioDownloader.downloadAudio(entity, audioCallback);
    }

    int playTime = 0;

    /**
     * Both listeners are set before prepare so no callback is missed. A song flagged is_part or
     * is_replace is never prepared, so audioReady stays false and play will not start.
     */
    private void setupAudioPlayback() {
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Logger.info("SeekDemoPlayer", "mDemoPlayer audio onPrepared");
                audioReady = true;
                setState(STATE_READY);
                play();
            }
        });
        audioPlayer.setErrorListener(new AudioPlayer.ErrorListener() {
            @Override
            public void onError() {
                audioReady = false;
                prepared = false;
                needsReload = true;
                stop();
                setState(STATE_ERROR);
            }
        });

        AudioEntity audioEntity = beat.audio;
        if (audioEntity.is_part || audioEntity.is_replace) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "版权所限，暂不能使用此歌曲制作卡点");
            setState(STATE_NO_SOUND);
        } else {
            Logger.info("SeekDemoPlayer", "downloadAudioEntity onDownloadComplete name" + audioEntity.audio_name);
            // The beat start offset is in seconds and is passed in milliseconds, e.g. 1.25 becomes
            // 1250.
            audioPlayer.prepare(audioEntity.path, (int) (audioEntity.getBeatStartOffset() * 1000));
            // Without beat durations, no progress listener is set and the video never jumps
            // between segments.
            final List<Float> durations = BeatUtils.getBeatDurations(beat);
            if (durations != null) {
                final float segmentDuration = beat.conf.segment_duration;
                audioPlayer.setProgressListener(new ProgressListener() {
                    // index is the current beat, and indexDuration is the end of that beat in
                    // milliseconds from the start offset.
                    int index = 0, indexDuration;

                    @Override
                    public void onProgressChanged(float progress) {
                        playTime = (int) (progress - audioPlayer.getPlayOffset());
                        Logger.info("SeekDemoPlayer", " playTime =" + playTime + ", indexDuration =" + indexDuration + " , index = " + index);
                        // Once the beats run past 15000 ms, reaching the end of the current beat
                        // ends the loop.
                        if (indexDuration > 15000) {
                            if (playTime >= indexDuration - 40) {
                                stopPlayback();
                            }
                        }
                        // Each beat end is taken 40 ms early. With durations [0.5, 0.6] and
                        // segment_duration 2: the first call adds 500; at 470 index becomes 1, the
                        // video seeks to 2100 and the total becomes 1100; at 1070 the next
                        // position is 4100, which ends the loop if video_duration is 3.
                        if (playTime > indexDuration - 40) {
                            if (indexDuration != 0) {
                                ++index;
                                int newPosition = (int) (index * 1000 * segmentDuration) + 100;
                                if (newPosition >= beat.conf.video_duration * 1000) {
                                    stopPlayback();
                                } else {
                                    seekTo(newPosition);
                                }
                            }
                            if (index < durations.size()) {
                                indexDuration += (int) (durations.get(index) * 1000);
                            }
                        }
                    }

                    // Reports STATE_LOOP_END, resets both beat counters, resets the audio and
                    // seeks the video back to 0.
                    private void stopPlayback() {
                        setState(STATE_LOOP_END);
                        indexDuration = 0;
                        index = 0;
                        audioPlayer.reset();
                        seekTo(0);
                    }
                });
            }
        }
    }
}
