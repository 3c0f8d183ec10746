package com.zaltatro.shortvideo.media.api.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview view of the editor: a TextureView that plays a list of sources with effects through an
 * EditPlayer. The player is made when both the sources and the view's surface are there; calls
 * made before that (start, seek, effects, volumes) are applied once it is prepared.
 */
public class EditPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    protected static final String TAG = "EditPlayerView";

    /** Stretch the video over the view. */
    public static final int FIT_MODE_FILL = 0;
    /** Fit the width, keeping the ratio. */
    public static final int FIT_MODE_FIT_WIDTH = 1;
    /** Fit the height, keeping the ratio. */
    public static final int FIT_MODE_FIT_HEIGHT = 2;
    /** Fit inside the view, keeping the ratio. */
    public static final int FIT_MODE_FIT_CENTER = 3;
    /** Fill the view, keeping the ratio (cropping). */
    public static final int FIT_MODE_CENTER_CROP = 4;

    private EditPlayer mPlayer;
    private final EditEffectWrapper mEffectWrapper = new EditEffectWrapper();
    private List<SourceInfo> mSources;
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private boolean mStartRequested = false;
    private int mPendingSeekMs = -1;
    private int mFitMode = FIT_MODE_FIT_CENTER;
    private boolean mUseMediacodecForVideo = true;
    private int mVoiceVolume = 0;
    private boolean mAudioMute = false;
    private String mBackgroundPath;
    private long mBackgroundStartMs;
    private long mBackgroundEndMs;
    private boolean mBackgroundLoop;
    private int mBackgroundVolume = 0;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnRenderStartListener mOnRenderStartListener;
    private OnSurfaceTextureUpdatedListener mOnSurfaceTextureUpdatedListener;

    public EditPlayerView(Context context) {
        this(context, null);
    }

    public EditPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public EditEffectWrapper getEditEffectWrapper() {
        return mEffectWrapper;
    }

    /** Plays one video file. */
    public void setDataSource(String path) {
        List<SourceInfo> sources = new ArrayList<>();
        SourceInfo info = new SourceInfo();
        info.mSourcePath = path;
        info.meidaType = SourceInfo.TYPE_VIDEO;
        info.mDurationS = readDurationS(path);
        sources.add(info);
        setDataSource(sources);
    }

    private static float readDurationS(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000f;
        } catch (RuntimeException e) {
            SVLog.e(TAG, "can't read duration of " + path + ": " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Plays the sources one after another. */
    public void setDataSource(List<SourceInfo> sources) {
        releasePlayer();
        mSources = sources == null ? null : new ArrayList<>(sources);
        mPendingSeekMs = -1;
        openIfReady();
    }

    public void setUseMediacodecForVideo(boolean use) {
        mUseMediacodecForVideo = use;
        SVLog.i(TAG, "video decoding with MediaCodec: " + use);
    }

    public boolean isUseMediacodecForVideo() {
        return mUseMediacodecForVideo;
    }

    private void openIfReady() {
        if (mPlayer != null || mSources == null || mSources.isEmpty() || mSurfaceTexture == null) {
            return;
        }
        mPlayer = new EditPlayer(getContext());
        mPlayer.setDataSource(mSources);
        mPlayer.setSurface(mSurfaceTexture, mSurfaceWidth, mSurfaceHeight);
        mPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer player) {
                mEffectWrapper.attach(player.getGLManager());
                player.setVolume(mVoiceVolume);
                player.setAudioMute(mAudioMute);
                if (mBackgroundPath != null) {
                    player.addBackgroundAudioPath(mBackgroundPath, mBackgroundStartMs, mBackgroundEndMs, mBackgroundLoop);
                    player.setBackgroundAudioVolume(mBackgroundPath, mBackgroundVolume);
                }
                if (mPendingSeekMs >= 0) {
                    player.seekTo(mPendingSeekMs);
                    mPendingSeekMs = -1;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                if (mStartRequested && player == mPlayer) {
                    player.start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer player) {
                mStartRequested = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(player);
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer player) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(player);
                }
            }
        });
        mPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer player, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(player, what, extra);
            }
        });
        mPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(EditPlayer player, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(player, what, extra);
            }
        });
        mPlayer.setOnRenderStartListener(new OnRenderStartListener() {
            @Override
            public void onRenderStart(EditPlayer player) {
                if (mOnRenderStartListener != null) {
                    mOnRenderStartListener.onRenderStart(player);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(EditPlayer player, int width, int height) {
                updateVideoLayout(getWidth(), getHeight(), width, height);
            }
        });
        mPlayer.prepareAsync();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mEffectWrapper.detach();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void start() {
        mStartRequested = true;
        if (mPlayer != null && mPlayer.isPrepared()) {
            mPlayer.start();
        } else {
            openIfReady();
        }
    }

    public void pause() {
        mStartRequested = false;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /** Stops playing and frees the player; setDataSource or start opens it again. */
    public void stop() {
        mStartRequested = false;
        releasePlayer();
    }

    public void seekTo(int msec) {
        if (mPlayer != null && mPlayer.isPrepared()) {
            mPlayer.seekTo(msec);
        } else {
            mPendingSeekMs = msec;
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    /** Volume step (-5..5) of the sources' own sound. */
    public void setVolume(int volume) {
        mVoiceVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    public void setAudioMute(boolean mute) {
        mAudioMute = mute;
        if (mPlayer != null) {
            mPlayer.setAudioMute(mute);
        }
    }

    public void addBackgroundAudioPath(String path, long startMs, long endMs, boolean loop) {
        mBackgroundPath = path;
        mBackgroundStartMs = startMs;
        mBackgroundEndMs = endMs;
        mBackgroundLoop = loop;
        if (mPlayer != null && mPlayer.isPrepared()) {
            mPlayer.addBackgroundAudioPath(path, startMs, endMs, loop);
            mPlayer.setBackgroundAudioVolume(path, mBackgroundVolume);
        }
    }

    /** Volume step (-5..5) of the background track. */
    public void setBackgroundAudioVolume(String path, int volume) {
        mBackgroundVolume = volume;
        if (mPlayer != null) {
            mPlayer.setBackgroundAudioVolume(path, volume);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnRenderStartListener(OnRenderStartListener l) {
        mOnRenderStartListener = l;
    }

    public void setOnSurfaceTextureUpdatedListener(OnSurfaceTextureUpdatedListener l) {
        mOnSurfaceTextureUpdatedListener = l;
    }

    public void setFitMode(int fitMode) {
        mFitMode = fitMode;
        updateVideoLayout(getWidth(), getHeight(), getVideoWidth(), getVideoHeight());
    }

    public int getFitMode() {
        return mFitMode;
    }

    /**
     * Scales the picture (videoWidth x videoHeight) in the view (viewWidth x viewHeight) by the
     * fit mode.
     */
    public void updateVideoLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float videoRatio = (float) videoWidth / videoHeight;
        float sx = 1f;
        float sy = 1f;
        switch (mFitMode) {
            case FIT_MODE_FIT_WIDTH:
                sy = viewRatio / videoRatio;
                break;
            case FIT_MODE_FIT_HEIGHT:
                sx = videoRatio / viewRatio;
                break;
            case FIT_MODE_FIT_CENTER:
                if (videoRatio > viewRatio) {
                    sy = viewRatio / videoRatio;
                } else {
                    sx = videoRatio / viewRatio;
                }
                break;
            case FIT_MODE_CENTER_CROP:
                if (videoRatio > viewRatio) {
                    sx = videoRatio / viewRatio;
                } else {
                    sy = viewRatio / videoRatio;
                }
                break;
            case FIT_MODE_FILL:
            default:
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
        invalidate();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mPlayer != null) {
            mPlayer.setSurface(surface, width, height);
        } else {
            openIfReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mPlayer != null) {
            mPlayer.setSurfaceSize(width, height);
        }
        updateVideoLayout(width, height, getVideoWidth(), getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mOnSurfaceTextureUpdatedListener != null) {
            mOnSurfaceTextureUpdatedListener.onSurfaceTextureUpdated(surface);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }
}
