package com.zaltatro.svplayer;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.log.PlayerLog;


/**
 * The playback engine under SVPlayer. The native svplayer library is not available here, so this
 * engine plays through android.media.MediaPlayer and reports its events with the native event
 * codes (see IMediaPlayerCallback). An http source that the video cache has fully downloaded is
 * played from the cached file.
 * <p>
 * prepareNative, startPlay, pausePlay, seekTo and stopPlay are called on SVPlayer's playback
 * thread; the MediaPlayer is created there, so its events arrive on that thread too.
 */
public class SVPlayerNative {

    private static final String TAG = "SVPlayerNative";

    static final int EVENT_COMPLETION = 3;
    static final int EVENT_ERROR = 5;
    static final int EVENT_INFO = 6;
    static final int EVENT_FIRST_FRAME_RENDER = 10;
    static final int EVENT_BUFFERING_START = 11;
    static final int EVENT_BUFFERING_END = 12;
    static final int EVENT_FIRST_FRAME_DEMUX = 13;

    /** Info codes reported with EVENT_INFO: 2 loading started, 3 loading ended. */
    static final int INFO_LOADING_START = 2;
    static final int INFO_LOADING_END = 3;

    public volatile IMediaPlayerCallback mMediaPlayerCallback;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private float mVolume = 1f;
    private long mClockPts;
    private long mBitRate;
    private String mComment;
    private volatile boolean mPrepared;

    public SVPlayerNative(IMediaPlayerCallback callback) {
        mMediaPlayerCallback = callback;
    }

    public void native_setup() {
        mPrepared = false;
        mBitRate = 0;
        mComment = null;
    }

    private void post(int msg, int arg1, int arg2) {
        IMediaPlayerCallback callback = mMediaPlayerCallback;
        if (callback != null) {
            callback.onEventCallback(msg, arg1, arg2);
        }
    }

    /**
     * Opens and prepares the source synchronously. Returns false (after an error event) when the
     * source can not be opened.
     */
    public synchronized boolean prepareNative(PlayerParam param) {
        releasePlayer();
        if (param == null || TextUtils.isEmpty(param.path)) {
            post(EVENT_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
        String source = param.path;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // Played through the video cache, which downloads it (its progress listeners wait on it).
            MediaDownload.preDownload(source, -1L);
            source = MediaDownload.getProxyPath(source);
        }
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                post(EVENT_COMPLETION, 0, 0);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                post(EVENT_ERROR, what, extra);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        post(EVENT_FIRST_FRAME_RENDER, 0, 0);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        post(EVENT_BUFFERING_START, 0, 0);
                        post(EVENT_INFO, INFO_LOADING_START, extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        post(EVENT_BUFFERING_END, 0, 0);
                        post(EVENT_INFO, INFO_LOADING_END, extra);
                        break;
                    default:
                        post(EVENT_INFO, what, extra);
                        break;
                }
                return true;
            }
        });
        try {
            player.setDataSource(source);
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.setVolume(mVolume, mVolume);
            player.prepare();
        } catch (Exception e) {
            PlayerLog.e(TAG, "prepare failed: " + e);
            releasePlayer();
            post(EVENT_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return false;
        }
        mPrepared = true;
        readMetadata(source);
        post(EVENT_FIRST_FRAME_DEMUX, 0, 0);
        return true;
    }

    private void readMetadata(String source) {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                mBitRate = Long.parseLong(bitrate.trim());
            }
            mComment = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (Exception e) {
            PlayerLog.w(TAG, "metadata: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void startPlay() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "start: " + e);
            }
        }
    }

    public synchronized void pausePlay() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "pause: " + e);
            }
        }
    }

    /** seekMode 1 seeks to the exact frame, any other mode to the nearest earlier key frame. */
    public synchronized void seekTo(int positionMs, int seekMode) {
        if (mMediaPlayer != null && mPrepared) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(positionMs, seekMode == 1 ? MediaPlayer.SEEK_CLOSEST
                            : MediaPlayer.SEEK_PREVIOUS_SYNC);
                } else {
                    mMediaPlayer.seekTo(positionMs);
                }
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "seek: " + e);
            }
        }
    }

    public synchronized void stopPlay() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "stop: " + e);
            }
        }
        mPrepared = false;
    }

    public synchronized void release() {
        releasePlayer();
        mSurface = null;
    }

    private void releasePlayer() {
        mPrepared = false;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception ignored) {
            }
            mMediaPlayer = null;
        }
    }

    public synchronized long getPlayDurationMs() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                return mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    public synchronized long getPlayPositionMs() {
        if (mMediaPlayer != null && mPrepared) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    public synchronized int getVideoWidth() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    public synchronized int getVideoHeight() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    public synchronized boolean setSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setSurface(surface);
            } catch (Exception e) {
                PlayerLog.e(TAG, "setSurface: " + e);
                return false;
            }
        }
        return true;
    }

    public synchronized void releaseSurface() {
        mSurface = null;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setSurface(null);
            } catch (Exception e) {
                PlayerLog.e(TAG, "releaseSurface: " + e);
            }
        }
    }

    /** The surface keeps its buffer size; MediaPlayer scales to whatever size it has. */
    public synchronized void updateSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    public synchronized void setVolume(float gain) {
        mVolume = gain;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setVolume(gain, gain);
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG, "setVolume: " + e);
            }
        }
    }

    /**
     * An external clock to follow. MediaPlayer keeps its own clock, so the value is only kept.
     */
    public void setClockPts(long clockPts) {
        mClockPts = clockPts;
    }

    public long getBitRate() {
        return mBitRate;
    }

    public String getComment() {
        return mComment;
    }
}
