/*
 * Wraps a native player behind IVideoPlayer, keeping a volatile state code and forwarding native
 * events to weakly held listeners. prepare, start, pause, seekTo and stop post messages to a
 * lazily created PlaybackThread, whose handler runs each native call in order on one
 * audio-priority looper; getters, volume and surface calls go straight to the native object.
 * prepare() blocks its caller on mSyncPrepareLock until the playback thread notifies after
 * preparing, after finding no native object, or after stopping. Stopping releases the native
 * object, clears mSVPlayerNative and quits the thread, so a later prepare finds no native object
 * and returns without preparing.
 */
package com.zaltatro.svplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.svplayer.log.PlayerLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SVPlayer implements IVideoPlayer {
    public static final String TAG = SVPlayer.class.getSimpleName();

    /**
     * Created in the constructor and set to null on release; every direct use checks it for null,
     * so after release the getters return 0, -1, null or false and the other calls do nothing.
     */
    private volatile SVPlayerNative mSVPlayerNative;
    /**
     * Listeners are held weakly, so one kept alive by nothing else can be collected and its events
     * are then dropped without notice; the constructor and setters store a WeakReference wrapping
     * null rather than a null field.
     */
    private WeakReference<OnPreparedListener> mPreparedListener;
    private WeakReference<OnCompletionListener> mCompletionListener;
    private WeakReference<OnSeekCompleteListener> mSeekCompleteListener;
    private WeakReference<OnErrorListener> mErrorListener;
    private WeakReference<OnInfoListener> mInfoListener;
    private WeakReference<OnBufferingUpdateListener> mBufferingUpdateListener;
    private WeakReference<OnFirstFrameRenderListener> mFirstFrameRenderListener;
    private WeakReference<OnStoppedListener> mStoppedListener;
    private WeakReference<OnFirstFrameDemuxListener> mFirstFrameDemuxListener;

    private PlayerParam mPlayerParam;
    /**
     * Monitor that prepare() waits on and the playback thread notifies; posting and waiting both
     * happen under it so the notify cannot be missed.
     */
    private final Object mSyncPrepareLock = new Object();

    /**
     * State codes held in mCurrentState; ERROR, STOPPING and STOPPED all count as stopped for
     * isStop.
     */
    public static final int ERROR = -1;
    public static final int IDLE = 0;
    public static final int INITIALIZED = 1;
    public static final int PREPARING = 2;
    public static final int PREPARED = 3;
    public static final int STARTED = 4;
    public static final int PAUSED = 5;
    public static final int PLAYCOMPLETED = 6;
    public static final int STOPPING = 7;
    public static final int STOPPED = 8;

    /**
     * Construction time in milliseconds, used only in the construction log line.
     */
    private long mPlayId;

    /**
     * Written by caller threads, the native callback and the playback thread, so it is volatile
     * for visibility; each change is a plain write, so the last writer wins.
     */
    private volatile int mCurrentState;

    /**
     * Created by prepare or prepareAsync and set back to null by releaseInternal on the playback
     * thread, hence volatile.
     */
    private volatile PlaybackThread mPlaybackThread;

    public SVPlayer() {
        mPlayId = System.currentTimeMillis();
        PlayerLog.i(TAG, "construct player Id:" + mPlayId);
        mPreparedListener = new WeakReference<OnPreparedListener>(null);
        mCompletionListener = new WeakReference<OnCompletionListener>(null);
        mSeekCompleteListener = new WeakReference<OnSeekCompleteListener>(null);
        mErrorListener = new WeakReference<OnErrorListener>(null);
        mInfoListener = new WeakReference<OnInfoListener>(null);
        mBufferingUpdateListener = new WeakReference<OnBufferingUpdateListener>(null);
        mFirstFrameRenderListener = new WeakReference<OnFirstFrameRenderListener>(null);
        mStoppedListener = new WeakReference<OnStoppedListener>(null);
        mFirstFrameDemuxListener = new WeakReference<OnFirstFrameDemuxListener>(null);

        mPlaybackThread = null;

        mCurrentState = IDLE;
        // The callback maps each native event code to one listener call and runs on whichever
        // thread the native side invokes it from.
        mSVPlayerNative = new SVPlayerNative(new IMediaPlayerCallback() {

            // Event codes are those reported by the native player
            @Override
            public void onEventCallback(int msg, int arg1, int arg2) {
                switch (msg) {
                case 3: {
                    // PLAYCOMPLETED is written before the listener runs, so a listener that calls
                    // seekTo gets a replay, because seekInternal restarts playback from
                    // PLAYCOMPLETED.
                    setCurrentState(PLAYCOMPLETED);
                    if (mCompletionListener != null) {
                        OnCompletionListener listener = mCompletionListener.get();
                        if (listener != null) {
                            listener.onCompletion(SVPlayer.this);
                        }
                    } else {
                        PlayerLog.e(TAG, "mOnCompletionListener is NULL");
                    }
                    break;
                }
                case 5: {
                    // The error code is logged in hex, and the state is left unchanged, so only
                    // the listener learns of the error.
                    PlayerLog.e(TAG, "Error (" + arg1 + "," + Integer.toHexString(arg2) + ")");
                    if (mErrorListener != null) {
                        OnErrorListener listener = mErrorListener.get();
                        if (listener != null) {
                            listener.onError(SVPlayer.this, arg1, arg2);
                        }
                    }
                    break;
                }
                case 6: {
                    if (mInfoListener != null) {
                        OnInfoListener listener = mInfoListener.get();
                        if (listener != null) {
                            listener.onInfo(SVPlayer.this, arg1, arg2);
                        }
                    }
                    break;
                }
                case 10: {
                    PlayerLog.d(TAG, "KPLAYER_RENDER_FIRST_FRAME");
                    if (mFirstFrameRenderListener != null) {
                        OnFirstFrameRenderListener listener = mFirstFrameRenderListener.get();
                        if (listener != null) {
                            listener.onFirstFrameRender(SVPlayer.this);
                        }
                    } else {
                        PlayerLog.e(TAG, "mFirstFrameRenderListener is NULL");
                    }
                    break;
                }
                case 13: {
                    if (mFirstFrameDemuxListener != null) {
                        OnFirstFrameDemuxListener listener = mFirstFrameDemuxListener.get();
                        if (listener != null) {
                            listener.onFirstFrameDemux(SVPlayer.this);
                        }
                    } else {
                        PlayerLog.e(TAG, "mFirstFrameDemuxListener is NULL");
                    }
                    break;
                }
                // Codes 11 and 12 both go to the buffering listener, as start and end; the end
                // call passes only arg1.
                case 11: {
                    if (mBufferingUpdateListener != null) {
                        OnBufferingUpdateListener listener = mBufferingUpdateListener.get();
                        if (listener != null) {
                            listener.onBufferingStart(SVPlayer.this, arg1, arg2);
                        }
                    }
                    break;
                }
                case 12: {
                    if (mBufferingUpdateListener != null) {
                        OnBufferingUpdateListener listener = mBufferingUpdateListener.get();
                        if (listener != null) {
                            listener.onBufferingEnd(SVPlayer.this, arg1);
                        }
                    }
                    break;
                }
                // Codes not matched above are logged and otherwise ignored.
                default:
                    PlayerLog.e(TAG, "Unknown message type " + msg);
                }
            }
        });

        // Runs after the callback has been handed to the native object, so the callback is in
        // place from the first native call.
        mSVPlayerNative.native_setup();

    }

    /**
     * Logs every transition and applies it without any check, so any state can follow any other.
     */
    private void setCurrentState(int state) {
        PlayerLog.i(TAG, "currentState " + mCurrentState + " -> " + state);
        mCurrentState = state;
    }

    @Override
    public void setDataSource(Context context, PlayerParam playerParam) {
        // The context is not used; the call is accepted in any state and resets the state to
        // INITIALIZED.
        mPlayerParam = playerParam;
        setCurrentState(INITIALIZED);
    }

    @Override
    public void prepare() {
        PlayerLog.i(TAG, "prepare");
        // Only INITIALIZED or STOPPED may prepare; any other state is turned into ERROR before
        // throwing, so a repeated prepare also throws.
        if (mCurrentState != INITIALIZED && mCurrentState != STOPPED) {
            int backState = mCurrentState;
            setCurrentState(ERROR);

            String err = "VideoPlayer prepare, backState=" + backState + ",  throw a exception!!";
            PlayerLog.i(TAG, err);

            throw new IllegalStateException("prepare mCurrentState:" + backState);
        }

        // getLooper inside PlaybackThread.start waits for the looper, so the handler exists before
        // prepare() below posts to it.
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread();
            mPlaybackThread.start();
        }
        // The message is posted while holding the lock, and the playback thread needs the same
        // lock to notify, so its notify cannot run before wait() has released the lock.
        synchronized (mSyncPrepareLock) {
            mPlaybackThread.prepare();
            try {
                // Waits without a timeout; returns on the notify from prepareInternal, either
                // after preparing or on its early exit, or from stopPlayInternal.
                mSyncPrepareLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                PlayerLog.e(TAG, "prepare:" + e.getMessage());
                setCurrentState(ERROR);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        PlayerLog.i(TAG, "prepareAsync");

        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread();
            mPlaybackThread.start();
        }
        mPlaybackThread.prepare();
    }

    @Override
    public void setVolume(float gain) {
        // Ignored while STOPPING, STOPPED or ERROR; the refusal is logged both to Log and to
        // PlayerLog.
        if (isStop()) {
            Log.e(TAG, " SVPlayer setVolume: currentState is stop: " + mCurrentState);
            PlayerLog.e(TAG, " SVPlayer setVolume: currentState is stop: " + mCurrentState);
        } else if (mSVPlayerNative != null) {
            mSVPlayerNative.setVolume(gain);
        }
    }

    @Override
    public void setClockPts(long clockPts) {
        // Forwarded without any state check, only the null check for a released player.
        if (mSVPlayerNative != null) {
            mSVPlayerNative.setClockPts(clockPts);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        if (isStop()) {
            Log.e(TAG, " SVPlayer onSurfaceTextureSizeChanged: currentState is stop: " + mCurrentState);
            PlayerLog.e(TAG, " SVPlayer onSurfaceTextureSizeChanged: currentState is stop: " + mCurrentState);
        } else if (mSVPlayerNative != null) {
            mSVPlayerNative.updateSurfaceSize(width, height);
        }
    }

    @Override
    public long getBitRate() {
        return mSVPlayerNative != null ? mSVPlayerNative.getBitRate() : 0;
    }

    @Override
    public String getComment() {
        return mSVPlayerNative != null ? mSVPlayerNative.getComment() : null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // The same pattern holds for every setter below: passing null replaces the old reference
        // with an empty one, which clears the listener.
        if (listener != null) {
            mPreparedListener = new WeakReference<OnPreparedListener>(listener);
        } else {
            mPreparedListener = new WeakReference<OnPreparedListener>(null);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (listener != null) {
            mCompletionListener = new WeakReference<OnCompletionListener>(listener);
        } else {
            mCompletionListener = new WeakReference<OnCompletionListener>(null);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (listener != null) {
            mSeekCompleteListener = new WeakReference<OnSeekCompleteListener>(listener);
        } else {
            mSeekCompleteListener = new WeakReference<OnSeekCompleteListener>(null);
        }

    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (listener != null) {
            mErrorListener = new WeakReference<OnErrorListener>(listener);
        } else {
            mErrorListener = new WeakReference<OnErrorListener>(null);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        if (listener != null) {
            mInfoListener = new WeakReference<OnInfoListener>(listener);
        } else {
            mInfoListener = new WeakReference<OnInfoListener>(null);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (listener != null) {
            mBufferingUpdateListener = new WeakReference<OnBufferingUpdateListener>(listener);
        } else {
            mBufferingUpdateListener = new WeakReference<OnBufferingUpdateListener>(null);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        if (listener != null) {
            mFirstFrameRenderListener = new WeakReference<OnFirstFrameRenderListener>(listener);
        } else {
            mFirstFrameRenderListener = new WeakReference<OnFirstFrameRenderListener>(null);
        }
    }

    @Override
    public void setOnFirstFrameDemuxListener(OnFirstFrameDemuxListener listener) {
        if (listener != null) {
            mFirstFrameDemuxListener = new WeakReference<OnFirstFrameDemuxListener>(listener);
        } else {
            mFirstFrameDemuxListener = new WeakReference<OnFirstFrameDemuxListener>(null);
        }
    }

    @Override
    public void setOnStoppedListener(OnStoppedListener listener) {
        if (listener != null) {
            mStoppedListener = new WeakReference<OnStoppedListener>(listener);
        } else {
            mStoppedListener = new WeakReference<OnStoppedListener>(null);
        }
    }

    @Override
    public void start() {
        PlayerLog.i(TAG, "start");
        // Outside PREPARED, STARTED or PAUSED the state becomes ERROR and is logged, but play is
        // posted regardless and playInternal later writes STARTED.
        if (mCurrentState != PREPARED && mCurrentState != STARTED && mCurrentState != PAUSED) {
            int backState = mCurrentState;
            setCurrentState(ERROR);

            String err = "VideoPlayer start, currentState=" + backState
                + ", PREPARED/PLAYING State is needed, so throw a exception";
            Log.e(TAG, err);
        }

        // With no playback thread, before any prepare or after release, start does nothing.
        if (mPlaybackThread != null) {
            mPlaybackThread.play();
        }
    }

    @Override
    public void pause() {
        PlayerLog.i(TAG, "pause");
        // No state check; pauseInternal writes PAUSED whatever the prior state was.
        if (mPlaybackThread != null) {
            mPlaybackThread.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        PlayerLog.i(TAG, "seekTo:" + msec);
        // Seek mode 0 is passed straight to the native seek.
        seekTo(msec, 0);
    }

    @Override
    public void seekTo(int msec, int seekMode) {
        PlayerLog.i(TAG, "seekTo:" + msec + " seekMode=" + seekMode);
        // PLAYCOMPLETED is allowed so a finished clip can be replayed; other states become ERROR
        // and are logged, yet the seek is still posted.
        if (mCurrentState != STARTED && mCurrentState != PREPARED && mCurrentState != PAUSED
            && mCurrentState != PLAYCOMPLETED) {
            int backState = mCurrentState;
            setCurrentState(ERROR);

            PlayerLog.e(TAG, "seekTo error, currentState=" + backState);
        }

        if (mPlaybackThread != null) {
            mPlaybackThread.seek(msec, seekMode);
        }
    }

    @Override
    public long getDuration() {
        // Duration is 0 and position is -1 once the native object is released.
        return mSVPlayerNative != null ? mSVPlayerNative.getPlayDurationMs() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mSVPlayerNative != null ? mSVPlayerNative.getPlayPositionMs() : -1;
    }

    private boolean isStop() {
        // ERROR counts as stopped here, so setVolume and onSurfaceTextureSizeChanged are refused
        // after any failed state check.
        return STOPPING == mCurrentState || STOPPED == mCurrentState || ERROR == mCurrentState;
    }

    @Override
    public void releaseSurface() {
        PlayerLog.i(TAG, "releaseSurface");
        if (mSVPlayerNative != null) {
            mSVPlayerNative.releaseSurface();
        }
    }

    @Override
    public int getVideoWidth() {
        return mSVPlayerNative != null ? mSVPlayerNative.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mSVPlayerNative != null ? mSVPlayerNative.getVideoHeight() : 0;
    }

    @Override
    public boolean setSurface(Surface mSurface, int screenWidth, int screenHeight) {
        PlayerLog.i(TAG, "setSurface");
        // Returns false when the native object has already been released.
        return mSVPlayerNative != null ? mSVPlayerNative.setSurface(mSurface, screenWidth,
            screenHeight) : false;
    }

    @Override
    public void stop() {
        PlayerLog.i(TAG, "stop");
        // STOPPING is set first so volume and surface-size calls made while the stop is still
        // queued are refused.
        setCurrentState(STOPPING);
        // Local copy because releaseInternal on the playback thread can null mPlaybackThread
        // between the checks below.
        PlaybackThread playbackThread = mPlaybackThread;
        if (playbackThread == null) {
            // No thread means prepare was never called or the thread has already been released, so
            // stopping runs at once on the caller thread.
            stopWithoutPlayThread();
        } else {
            if (playbackThread != null) {
                // Drops every queued prepare, play, pause or seek so the stop message runs next; a
                // dropped prepare is why stopPlayInternal also notifies mSyncPrepareLock.
                playbackThread.removeMessages();
            }
            if (playbackThread != null) {
                playbackThread.stopPlay();
            }
        }
    }

    /**
     * The callback is detached before stopPlay, so no native event reaches listeners during
     * teardown. The STOPPED check makes a repeated call a no-op. mSVPlayerNative is cleared at the
     * end, so later calls fall through their null checks.
     */
    private void stopWithoutPlayThread() {
        long lStartStopTime = System.currentTimeMillis();
        if (mSVPlayerNative != null) {
            // stop() has just written STOPPING, so this check passes on the first call.
            if (mSVPlayerNative != null && STOPPED != getPlayState()) {
                setCurrentState(STOPPED);
                mSVPlayerNative.mMediaPlayerCallback = null;
                mSVPlayerNative.stopPlay();
                // onStopped runs before release, so the listener can still reach the native object
                // through the getters.
                if (mStoppedListener != null) {
                    OnStoppedListener listener = mStoppedListener.get();
                    if (listener != null) {
                        listener.onStopped(SVPlayer.this);
                    }
                }
                mSVPlayerNative.release();
                mSVPlayerNative = null;
            }
            PlayerLog.i(TAG, "stop time:" + (System.currentTimeMillis() - lStartStopTime));
        }
    }

    @Override
    public int getPlayState() {
        return mCurrentState;
    }

    /**
     * Runs every queued playback command one at a time on its own looper at audio priority, with
     * itself as the handler callback.
     */
    private class PlaybackThread extends HandlerThread implements Handler.Callback {

        private static final int PLAYBACK_PREPARE = 1;

        private static final int PLAYBACK_PLAY = 2;

        private static final int PLAYBACK_PAUSE = 3;

        private static final int PLAYBACK_SEEK = 4;

        private static final int PLAYBACK_STOP = 5;

        private Handler mHandler;

        private AtomicBoolean mStopping = new AtomicBoolean(false);

        public PlaybackThread() {
            super(TAG, Process.THREAD_PRIORITY_AUDIO);
        }

        @Override
        public synchronized void start() {
            // getLooper() blocks until the new thread has created its looper, so mHandler is set
            // before start returns and the posting methods below find it.
            super.start();
            mHandler = new Handler(getLooper(), this);
            PlayerLog.i(TAG, "PlaybackThread started");
        }

        @Override
        public boolean handleMessage(Message msg) {
            // When mStopping is set, any message, whatever its code, is handled as a stop.
            if (mStopping.get()) {
                stopPlayInternal();
            } else {
                switch (msg.what) {
                case PLAYBACK_PREPARE:
                    prepareInternal();
                    break;
                case PLAYBACK_PLAY:
                    playInternal();
                    break;
                case PLAYBACK_PAUSE:
                    pauseInternal();
                    break;
                case PLAYBACK_SEEK:
                    seekInternal(msg.arg1, msg.arg2);
                    break;
                case PLAYBACK_STOP:
                    stopPlayInternal();
                    break;
                default:
                    break;
                }
            }
            // Every message is reported as handled, including unknown codes.
            return true;
        }

        private void prepareInternal() {
            PlayerLog.i(TAG, "prepareInternal mPlayerParam:" + mPlayerParam);
            long lStartInitTime = System.currentTimeMillis();

            // No native object means release already happened, so preparing is skipped.
            if (mSVPlayerNative == null) {
                PlayerLog.i(TAG, "prepareInternal mSVPlayerNative is null ");
                // Wake a blocking prepare() so it does not wait forever
                synchronized (mSyncPrepareLock) {
                    mSyncPrepareLock.notify();
                }
                return;
            }

            // PREPARING is visible to other threads for the whole native prepare.
            setCurrentState(PREPARING);
            boolean prepareResult = false;
            try {
                if (mSVPlayerNative != null) {
                    prepareResult = mSVPlayerNative.prepareNative(mPlayerParam);
                }
                // ERROR is set when prepareNative returns false, after it has posted the error
                // event. onPrepared fires only when it returns true.
                setCurrentState(prepareResult ? PREPARED : ERROR);
                if (prepareResult && mPreparedListener != null) {
                    OnPreparedListener listener = mPreparedListener.get();
                    if (listener != null) {
                        listener.onPrepared(SVPlayer.this);
                    }
                }
            } catch (IllegalStateException e) {
                PlayerLog.e(TAG,
                    "prepareAsync() failed: something is in a wrong state," + e.getMessage());
                // On either exception the player is released, leaving the state STOPPED rather
                // than ERROR, and the thread quits before the error listener gets
                // MEDIA_ERROR_UNKNOWN.
                releaseInternal();
                OnErrorListener listener = mErrorListener.get();
                if (listener != null) {
                    listener.onError(SVPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IllegalArgumentException e) {
                PlayerLog.e(TAG,
                    "prepareAsync() failed: surface might be gone," + e.getMessage());
                releaseInternal();
                OnErrorListener listener = mErrorListener.get();
                if (listener != null) {
                    listener.onError(SVPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }

            // Reached after success, after a false result and after both caught exceptions, so a
            // blocked prepare() wakes in each of those cases.
            synchronized (mSyncPrepareLock) {
                mSyncPrepareLock.notify();
            }
            PlayerLog.i(TAG, "prepare time:" + (System.currentTimeMillis() - lStartInitTime));
        }

        private void playInternal() {
            long lStartPlayTime = System.currentTimeMillis();
            if (mSVPlayerNative != null) {
                // STARTED is written even when the native object is gone, so the state can read
                // STARTED after release.
                mSVPlayerNative.startPlay();
            }
            setCurrentState(STARTED);
            PlayerLog.i(TAG, "start Time :" + (System.currentTimeMillis() - lStartPlayTime));
        }

        private void seekInternal(int pos, int seekMode) {
            PlayerLog.i(TAG, "seekInternal start");
            if (mSVPlayerNative == null) {
                PlayerLog.i(TAG, "seekInternal mSVPlayerNative is null ");
                return;
            }
            long startSeekTime = System.currentTimeMillis();

            if (mSVPlayerNative != null) {
                // Playback is paused before seeking and resumed only from STARTED or
                // PLAYCOMPLETED; for example, paused at 5000 ms, a seek to 1000 leaves it paused
                // at 1000.
                mSVPlayerNative.pausePlay();
                mSVPlayerNative.seekTo(pos, seekMode);
                if (mCurrentState == STARTED || mCurrentState == PLAYCOMPLETED) {
                    mSVPlayerNative.startPlay();
                    // A replay from the end (the feed loops this way) is playing again.
                    setCurrentState(STARTED);
                }
            }

            // onSeekComplete fires as soon as the native seekTo call returns.
            if (mSeekCompleteListener != null) {
                OnSeekCompleteListener listener = mSeekCompleteListener.get();
                if (listener != null) {
                    listener.onSeekComplete(SVPlayer.this);
                }
            }

            PlayerLog.i(TAG, "seekInternal end:" + (System.currentTimeMillis() - startSeekTime)
                + ",pos:" + pos);
        }

        private void pauseInternal() {
            if (mSVPlayerNative != null) {
                mSVPlayerNative.pausePlay();
            }
            // PAUSED is written whatever the prior state was.
            setCurrentState(PAUSED);
        }

        private void stopPlayInternal() {
            // Order matters: native stop, then onStopped, then release, then the wakeup for a
            // waiting prepare().
            setCurrentState(STOPPED);
            long lStartStopTime = System.currentTimeMillis();
            if (mSVPlayerNative != null) {
                mSVPlayerNative.stopPlay();
            }
            if (mStoppedListener != null) {
                OnStoppedListener listener = mStoppedListener.get();
                if (listener != null) {
                    listener.onStopped(SVPlayer.this);
                }
            }
            PlayerLog.i(TAG, "stop time:" + (System.currentTimeMillis() - lStartStopTime));
            releaseInternal();
            // Wake a blocking prepare() whose queued message was dropped by stop()
            synchronized (mSyncPrepareLock) {
                mSyncPrepareLock.notify();
            }

            // After this the stopped listener field is null, which the null checks on it allow;
            // setOnStoppedListener puts a reference back.
            mStoppedListener = null;
        }

        /**
         * Synchronized on the thread object; here the callback is detached after release, whereas
         * stopWithoutPlayThread detaches it first.
         */
        private synchronized void releaseInternal() {
            setCurrentState(STOPPED);
            long lStartStopTime = System.currentTimeMillis();
            if (mSVPlayerNative != null) {
                mSVPlayerNative.release();
                mSVPlayerNative.mMediaPlayerCallback = null;
            }
            mSVPlayerNative = null;
            PlayerLog.i(TAG, "release time:" + (System.currentTimeMillis() - lStartStopTime));
            // quit() drops the remaining queued messages and ends the looper after the current
            // message returns.
            quit();
            // Cleared so later start, pause and seek calls find no thread and do nothing, and the
            // next prepare builds a fresh thread.
            mPlaybackThread = null;
        }

        public void prepare() {
            mHandler.sendEmptyMessage(PLAYBACK_PREPARE);
        }

        public void play() {
            mHandler.sendEmptyMessage(PLAYBACK_PLAY);
        }

        public void pause() {
            mHandler.sendEmptyMessage(PLAYBACK_PAUSE);
        }

        public void seek(int pos, int seekMode) {
            // arg1 carries the position in milliseconds and arg2 the seek mode, unpacked by
            // handleMessage into seekInternal.
            Message msg = Message.obtain();
            msg.what = PLAYBACK_SEEK;
            msg.arg1 = pos;
            msg.arg2 = seekMode;
            mHandler.sendMessage(msg);
        }

        public void stopPlay() {
            mHandler.sendEmptyMessage(PLAYBACK_STOP);
        }

        public void removeMessages() {
            // A null token removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
