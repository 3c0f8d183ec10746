package com.zaltatro.shortvideo.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.codec.IVideoDecoder;
import com.zaltatro.shortvideo.media.player.codec.VideoLoad;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview player of the editor: plays a list of sources (videos, pictures, an animated template)
 * one after another through the effect chain onto an output surface. Sources are opened ahead by
 * VideoLoad; frames are decoded and drawn on the PlaybackThread against a wall clock; events come
 * back through EventHandler on the creating thread. The sources' own sound plays through a
 * MediaPlayer per video source; a background track (accompaniment) through another MediaPlayer.
 */
public class EditPlayer {
    public static final String TAG = EditPlayer.class.getSimpleName();

    /** MEDIA_INFO what: the first frame was drawn. */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** MEDIA_INFO what: source extra (its index in the list) starts playing. */
    public static final int MEDIA_INFO_SOURCE_CHANGED = 4;

    private static final long LOOP_INTERVAL_MS = 10;

    private final Context mContext;
    private final EventHandler mEventHandler;
    private PlaybackThread mPlaybackThread;
    private EditPlayerGLManager mGLManager;
    private VideoLoad mVideoLoad;
    private List<SourceInfo> mSources = new ArrayList<>();
    private String mLyricFilePath;

    private SurfaceTexture mOutputSurface;
    private int mOutputWidth;
    private int mOutputHeight;

    private VideoLoad.PlayInfo mCurrentPlayInfo;
    private IVideoDecoder mCurrentDecoder;
    private int mCurrentIndex = -1;
    private FrameInfo mPendingFrame;

    private volatile boolean mPrepared = false;
    private volatile boolean mPlaying = false;
    private boolean mRenderStarted = false;
    private long mClockStartRealtimeMs;
    private long mClockStartPositionUs;
    private volatile long mCurrentPositionUs = 0;
    private long mDurationUs = 0;
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;

    private MediaPlayer mVoicePlayer;
    private float mVoiceGain = 1.0f;
    private boolean mMute = false;
    private MediaPlayer mBackgroundPlayer;
    private String mBackgroundPath;
    private long mBackgroundStartMs;
    private long mBackgroundEndMs;
    private boolean mBackgroundLoop;
    private float mBackgroundGain = 1.0f;

    public EditPlayer(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new EventHandler(this, looper);
    }

    public void setLyricFilePath(String lyricFilePath) {
        mLyricFilePath = lyricFilePath;
    }

    public void setDataSource(List<SourceInfo> sources) {
        mSources = sources == null ? new ArrayList<SourceInfo>() : new ArrayList<>(sources);
        mDurationUs = TransitionTimeUtils.getTotalDurationUs(mSources);
    }

    /** The output surface (e.g. a TextureView's) of the given size. */
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        mOutputSurface = surfaceTexture;
        mOutputWidth = width;
        mOutputHeight = height;
        if (mGLManager != null) {
            mGLManager.setOutputSurface(surfaceTexture, width, height);
        }
    }

    public void setSurfaceSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        if (mGLManager != null) {
            mGLManager.setSurfaceSize(width, height);
        }
    }

    public EditPlayerGLManager getGLManager() {
        return mGLManager;
    }

    /** Opens the sources on the playback thread; OnPreparedListener follows. */
    public void prepareAsync() {
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this);
            mPlaybackThread.start();
        }
        mPlaybackThread.prepare();
    }

    public void start() {
        if (mPlaybackThread != null) {
            mPlaybackThread.play();
        }
    }

    public void pause() {
        if (mPlaybackThread != null) {
            mPlaybackThread.pause();
        }
    }

    /** Moves to msec (ms on the joined timeline). */
    public void seekTo(int msec) {
        if (mPlaybackThread != null) {
            mEventHandler.sendEmptyMessage(EventHandler.MEDIA_SEEK_START);
            mPlaybackThread.seekTo(Math.max(0, msec) * 1000L);
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        if (mPlaybackThread != null) {
            mPlaybackThread.release();
            mPlaybackThread = null;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public int getCurrentPosition() {
        return (int) (mCurrentPositionUs / 1000);
    }

    public int getDuration() {
        return (int) (mDurationUs / 1000);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** Volume step of the sources' own sound (-5 silent, 0 unchanged, 5 double). */
    public void setVolume(int volume) {
        int v = Math.max(-5, Math.min(5, volume));
        mVoiceGain = (v + 5) / 5.0f;
        applyVoiceVolume();
    }

    public void setAudioMute(boolean mute) {
        mMute = mute;
        applyVoiceVolume();
    }

    /** A background track (path from startMs to endMs, looped or not) played under the sources. */
    public synchronized void addBackgroundAudioPath(String path, long startMs, long endMs, boolean loop) {
        mBackgroundPath = path;
        mBackgroundStartMs = Math.max(0, startMs);
        mBackgroundEndMs = endMs;
        mBackgroundLoop = loop;
        releaseBackground();
        if (path == null) {
            return;
        }
        try {
            mBackgroundPlayer = new MediaPlayer();
            mBackgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mBackgroundPlayer.setDataSource(path);
            mBackgroundPlayer.prepare();
            mBackgroundPlayer.setLooping(false);
            applyBackgroundVolume();
            syncBackground();
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "background audio failed: " + e.getMessage());
            releaseBackground();
        }
    }

    /** Volume step (-5..5) of the background track path. */
    public synchronized void setBackgroundAudioVolume(String path, int volume) {
        int v = Math.max(-5, Math.min(5, volume));
        mBackgroundGain = (v + 5) / 5.0f;
        applyBackgroundVolume();
    }

    private void applyVoiceVolume() {
        MediaPlayer player = mVoicePlayer;
        if (player != null) {
            float gain = mMute ? 0f : Math.min(1f, mVoiceGain);
            try {
                player.setVolume(gain, gain);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private synchronized void applyBackgroundVolume() {
        if (mBackgroundPlayer != null) {
            float gain = Math.min(1f, mBackgroundGain);
            try {
                mBackgroundPlayer.setVolume(gain, gain);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private synchronized void syncBackground() {
        if (mBackgroundPlayer == null) {
            return;
        }
        try {
            long pos = mBackgroundStartMs + mCurrentPositionUs / 1000;
            if (mBackgroundEndMs > mBackgroundStartMs && pos > mBackgroundEndMs) {
                pos = mBackgroundLoop ? mBackgroundStartMs + (pos - mBackgroundStartMs) % (mBackgroundEndMs - mBackgroundStartMs) : mBackgroundEndMs;
            }
            mBackgroundPlayer.seekTo((int) pos);
            if (mPlaying) {
                mBackgroundPlayer.start();
            } else if (mBackgroundPlayer.isPlaying()) {
                mBackgroundPlayer.pause();
            }
        } catch (IllegalStateException e) {
            SVLog.e(TAG, "syncBackground: " + e.getMessage());
        }
    }

    private synchronized void releaseBackground() {
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.release();
            mBackgroundPlayer = null;
        }
    }

    private synchronized void checkBackgroundRange() {
        if (mBackgroundPlayer == null) {
            return;
        }
        try {
            boolean ended = !mBackgroundPlayer.isPlaying()
                    || (mBackgroundEndMs > mBackgroundStartMs && mBackgroundPlayer.getCurrentPosition() >= mBackgroundEndMs);
            if (!ended) {
                return;
            }
            if (mBackgroundLoop) {
                mBackgroundPlayer.seekTo((int) mBackgroundStartMs);
                mBackgroundPlayer.start();
            } else if (mBackgroundPlayer.isPlaying()) {
                mBackgroundPlayer.pause();
            }
        } catch (IllegalStateException e) {
            SVLog.e(TAG, "checkBackgroundRange: " + e.getMessage());
        }
    }

    private void startVoice(SourceInfo info, long offsetInSourceMs) {
        releaseVoice();
        if (info == null || info.meidaType != SourceInfo.TYPE_VIDEO || info.mSourcePath == null) {
            return;
        }
        try {
            mVoicePlayer = new MediaPlayer();
            mVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mVoicePlayer.setDataSource(info.mSourcePath);
            mVoicePlayer.prepare();
            applyVoiceVolume();
            mVoicePlayer.seekTo((int) ((long) (info.mStartTimeS * 1000) + offsetInSourceMs));
            if (mPlaying) {
                mVoicePlayer.start();
            }
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "source audio failed: " + e.getMessage());
            releaseVoice();
        }
    }

    private void releaseVoice() {
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mEventHandler.setOnPreparedListener(l);
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mEventHandler.setOnCompletionListener(l);
    }

    public void setOnSeekListener(OnSeekListener l) {
        mEventHandler.setOnSeekListener(l);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mEventHandler.setOnSeekCompleteListener(l);
    }

    public void setOnErrorListener(OnErrorListener l) {
        mEventHandler.setOnErrorListener(l);
    }

    public void setOnInfoListener(OnInfoListener l) {
        mEventHandler.setOnInfoListener(l);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mEventHandler.setOnVideoSizeChangedListener(l);
    }

    public void setOnRenderStartListener(OnRenderStartListener l) {
        mEventHandler.setOnRenderStartListener(l);
    }

    void sendEventMessage(int what, int arg1, int arg2) {
        mEventHandler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    // ---- on the PlaybackThread ----

    void prepareInternal() throws IOException, InterruptedException {
        if (mSources.isEmpty()) {
            throw new IOException("no source");
        }
        if (mGLManager == null) {
            mGLManager = new EditPlayerGLManager(mLyricFilePath);
            if (mOutputSurface != null) {
                mGLManager.setOutputSurface(mOutputSurface, mOutputWidth, mOutputHeight);
            }
        }
        releaseCurrent();
        if (mVideoLoad != null) {
            mVideoLoad.release();
        }
        mVideoLoad = new VideoLoad(mContext, mGLManager, mSources);
        mCurrentPositionUs = 0;
        boolean opened = openSource(0, 0);
        if (Thread.interrupted()) {
            throw new InterruptedException("prepare interrupted");
        }
        if (!opened) {
            throw new IOException("can't open the first source");
        }
        mPrepared = true;
        sendEventMessage(EventHandler.MEDIA_PREPARED, 0, 0);
    }

    /** Takes the next opened source from VideoLoad and moves it to offsetUs inside its used part. */
    private boolean openSource(int index, long offsetUs) throws IOException {
        releaseCurrent();
        VideoLoad.PlayInfo info = mVideoLoad.takePlayInfo();
        if (info == null || !(info.mVideoDecoder instanceof IVideoDecoder)) {
            SVLog.e(TAG, "no decoder for source " + index);
            if (info != null) {
                info.release();
            }
            return false;
        }
        mCurrentPlayInfo = info;
        mCurrentIndex = info.mSequenceIndex;
        mCurrentDecoder = (IVideoDecoder) info.mVideoDecoder;
        SourceInfo source = mSources.get(mCurrentIndex);
        long seekUs = (long) (source.mStartTimeS * 1000000L) + offsetUs;
        FrameInfo frame = mCurrentDecoder.seekTo(source.meidaType == SourceInfo.TYPE_VIDEO ? seekUs : offsetUs);
        if (frame != null) {
            frame.unityPtsUs = TransitionTimeUtils.getSourceStartUs(mSources, mCurrentIndex) + offsetUs;
            if (frame.sourceIndex == -1) {
                frame.sourceIndex = mCurrentIndex;
            }
        }
        mPendingFrame = frame;
        int width = mCurrentDecoder.getWidth();
        int height = mCurrentDecoder.getHeight();
        int rotate = mCurrentDecoder.getRotateAngle();
        if (rotate == 90 || rotate == 270) {
            int t = width;
            width = height;
            height = t;
        }
        if (width != mVideoWidth || height != mVideoHeight) {
            mVideoWidth = width;
            mVideoHeight = height;
            sendEventMessage(EventHandler.MEDIA_SET_VIDEO_SIZE, width, height);
        }
        startVoice(source, offsetUs / 1000);
        sendEventMessage(EventHandler.MEDIA_INFO, MEDIA_INFO_SOURCE_CHANGED, mCurrentIndex);
        if (mPendingFrame != null) {
            renderPending();
        }
        return true;
    }

    private void renderPending() {
        FrameInfo frame = mPendingFrame;
        mPendingFrame = null;
        if (frame == null || mCurrentDecoder == null) {
            return;
        }
        if (frame.endOfStream && frame.size <= 0 && frame.texId == 0 && frame.bufferIndex < 0) {
            return;
        }
        mCurrentDecoder.renderFrame(frame);
        if (!mRenderStarted) {
            mRenderStarted = true;
            sendEventMessage(EventHandler.MEDIA_RENDER_START, 0, 0);
            sendEventMessage(EventHandler.MEDIA_INFO, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    private void releaseCurrent() {
        if (mPendingFrame != null && mCurrentDecoder != null) {
            mCurrentDecoder.dismissFrame(mPendingFrame);
        }
        mPendingFrame = null;
        if (mCurrentPlayInfo != null) {
            mCurrentPlayInfo.release();
            mCurrentPlayInfo = null;
        }
        mCurrentDecoder = null;
        releaseVoice();
    }

    private long clockUs() {
        return mClockStartPositionUs + (SystemClock.elapsedRealtime() - mClockStartRealtimeMs) * 1000;
    }

    void playInternal() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mClockStartRealtimeMs = SystemClock.elapsedRealtime();
        mClockStartPositionUs = mCurrentPositionUs;
        if (mVoicePlayer != null) {
            try {
                mVoicePlayer.start();
            } catch (IllegalStateException ignored) {
            }
        }
        syncBackground();
        mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, 0);
    }

    void pauseInternal() {
        if (mPlaying) {
            mCurrentPositionUs = Math.min(clockUs(), mDurationUs);
        }
        mPlaying = false;
        mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
        pauseInternalAudio();
    }

    void pauseInternalAudio() {
        if (mVoicePlayer != null) {
            try {
                if (mVoicePlayer.isPlaying()) {
                    mVoicePlayer.pause();
                }
            } catch (IllegalStateException ignored) {
            }
        }
        synchronized (this) {
            if (mBackgroundPlayer != null) {
                try {
                    if (mBackgroundPlayer.isPlaying()) {
                        mBackgroundPlayer.pause();
                    }
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    void loopInternal() throws IOException {
        if (!mPlaying || mCurrentDecoder == null) {
            return;
        }
        long nowUs = clockUs();
        mCurrentPositionUs = Math.min(nowUs, mDurationUs);
        checkBackgroundRange();
        SourceInfo source = mSources.get(mCurrentIndex);
        long sourceStartUs = TransitionTimeUtils.getSourceStartUs(mSources, mCurrentIndex);
        long sourceEndUs = sourceStartUs + (long) (source.mDurationS * 1000000L);

        if (mPendingFrame == null) {
            while (mCurrentDecoder.queueSampleToCodec(false)) {
                // feed what the codec takes
            }
            FrameInfo frame = mCurrentDecoder.dequeueDecodedFrame();
            if (frame != null) {
                if (source.meidaType == SourceInfo.TYPE_VIDEO) {
                    frame.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frame.ptsUs, mSources, mCurrentIndex);
                } else {
                    frame.unityPtsUs = sourceStartUs + frame.ptsUs;
                }
                if (frame.sourceIndex == -1) {
                    frame.sourceIndex = mCurrentIndex;
                }
                mPendingFrame = frame;
            }
        }
        boolean sourceEnded = nowUs >= sourceEndUs
                || (mPendingFrame != null && mPendingFrame.endOfStream)
                || (mPendingFrame == null && mCurrentDecoder.isOutputEos());
        if (mPendingFrame != null && !sourceEnded && mPendingFrame.unityPtsUs <= nowUs) {
            renderPending();
        }
        if (sourceEnded) {
            if (mCurrentIndex + 1 < mSources.size()) {
                openSource(mCurrentIndex + 1, 0);
            } else {
                mPlaying = false;
                mCurrentPositionUs = mDurationUs;
                releaseVoice();
                pauseInternalAudio();
                sendEventMessage(EventHandler.MEDIA_PLAYBACK_COMPLETE, 0, 0);
                return;
            }
        }
        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, LOOP_INTERVAL_MS);
    }

    void seekInternal(Long timeUs) throws IOException {
        if (!mPrepared) {
            return;
        }
        long target = Math.max(0, Math.min(timeUs == null ? 0 : timeUs, Math.max(0, mDurationUs - 1)));
        int index = TransitionTimeUtils.getSourceIndex(target, mSources);
        if (index < 0) {
            return;
        }
        long offsetUs = target - TransitionTimeUtils.getSourceStartUs(mSources, index);
        releaseCurrent();
        mVideoLoad.flush(index);
        mCurrentPositionUs = target;
        if (!openSource(index, offsetUs)) {
            mPlaying = false;
            pauseInternalAudio();
            throw new IOException("can't open source " + index);
        }
        mClockStartRealtimeMs = SystemClock.elapsedRealtime();
        mClockStartPositionUs = target;
        syncBackground();
        sendEventMessage(EventHandler.MEDIA_SEEK_COMPLETE, 0, 0);
        if (mPlaying) {
            mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
            mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, 0);
        }
    }

    void releaseInternal() {
        mPlaying = false;
        mPrepared = false;
        PlaybackThread thread = mPlaybackThread;
        releaseCurrent();
        if (mVideoLoad != null) {
            mVideoLoad.release();
            mVideoLoad = null;
        }
        releaseBackground();
        if (mGLManager != null) {
            mGLManager.release();
            mGLManager = null;
        }
        if (thread != null) {
            thread.quitThread();
        } else if (Thread.currentThread() instanceof PlaybackThread) {
            ((PlaybackThread) Thread.currentThread()).quitThread();
        }
    }
}
