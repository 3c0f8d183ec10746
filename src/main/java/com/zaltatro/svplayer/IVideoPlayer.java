package com.zaltatro.svplayer;

import android.content.Context;
import android.view.Surface;

/**
 * A video player: data source, preparation, playback control, surface and the events it reports.
 * Play states are SVPlayer's constants (IDLE 0 ... STOPPED 8, ERROR -1).
 */
public interface IVideoPlayer {

    void setDataSource(Context context, PlayerParam playerParam);

    void prepare();

    void prepareAsync() throws IllegalStateException;

    void setVolume(float gain);

    void setClockPts(long clockPts);

    void onSurfaceTextureSizeChanged(int width, int height);

    long getBitRate();

    String getComment();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener);

    void setOnFirstFrameDemuxListener(OnFirstFrameDemuxListener listener);

    void setOnStoppedListener(OnStoppedListener listener);

    void start();

    void pause();

    void seekTo(int msec);

    void seekTo(int msec, int seekMode);

    long getDuration();

    long getCurrentPosition();

    void releaseSurface();

    int getVideoWidth();

    int getVideoHeight();

    boolean setSurface(Surface surface, int screenWidth, int screenHeight);

    void stop();

    int getPlayState();

    interface OnPreparedListener {
        void onPrepared(IVideoPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IVideoPlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IVideoPlayer player);
    }

    interface OnErrorListener {
        /** Returns true when the error was handled. */
        boolean onError(IVideoPlayer player, int what, int extra);
    }

    interface OnInfoListener {
        void onInfo(IVideoPlayer player, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType);

        void onBufferingEnd(IVideoPlayer player, int mediaType);

        void onBufferingUpdate(IVideoPlayer player, int percent);
    }

    interface OnFirstFrameRenderListener {
        void onFirstFrameRender(IVideoPlayer player);
    }

    interface OnStoppedListener {
        void onStopped(IVideoPlayer player);
    }

    interface OnFirstFrameDemuxListener {
        void onFirstFrameDemux(IVideoPlayer player);
    }
}
