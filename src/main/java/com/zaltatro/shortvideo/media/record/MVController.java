package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.log.MediaUtilsNative;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;
import com.zaltatro.shortvideo.media.record.muxer.ISVMediaMuxer;
import com.zaltatro.shortvideo.media.record.muxer.MuxerFactory;
import com.zaltatro.shortvideo.media.record.muxer.SampleType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera recorder's controller. It plays the play source (the song or the duet video's sound)
 * with a MediaPlayer, and records segments: the camera frames drawn by PreviewRender
 * (disponseCameraData) go to a video encoder (EncoderFactory), the microphone to an AAC encoder,
 * both into an mp4 (MuxerFactory). Recording at a speed plays the song slower or faster and scales
 * the recorded times so the segment plays in step with the song at normal speed.
 * Events go to the listeners on the main thread.
 */
public class MVController {
    private static final String TAG = MVController.class.getSimpleName();

    public static final int PLAY_STATUS_IDLE = 0;
    public static final int PLAY_STATUS_PREPARING = 1;
    public static final int PLAY_STATUS_PREPARED = 2;
    public static final int PLAY_STATUS_PLAYING = 3;
    public static final int PLAY_STATUS_PAUSED = 4;
    public static final int PLAY_STATUS_COMPLETED = 5;
    public static final int PLAY_STATUS_STOPPED = 6;

    public static final int RECORD_STATUS_IDLE = 0;
    public static final int RECORD_STATUS_PREPARING = 1;
    public static final int RECORD_STATUS_RECORDING = 2;
    public static final int RECORD_STATUS_STOPPED = 3;

    /** onError what: the play source can't be played. */
    public static final int ERROR_PLAY = 1;
    /** onError what: recording failed (extra: encoder error code). */
    public static final int ERROR_RECORD = 2;
    /** onInfo what: a segment file was finished (extra: its length in ms). */
    public static final int INFO_RECORD_FINISHED = 100;

    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNELS = 1;
    private static final int AUDIO_BIT_RATE = 96000;
    private static final long STOP_WAIT_MS = 3000;

    public interface OnPreparedListener {
        void onPrepared(MVController controller, int what, int extra);
    }

    public interface OnFirstFrameRenderListener {
        void onFirstFrameRender(MVController controller);
    }

    public interface OnStartRecordListener {
        void onStartRecord(MVController controller);

        void onPrepareRecord(MVController controller);
    }

    public interface OnCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnSeekCompletionListener {
        void OnSeekCompletion(MVController controller);
    }

    public interface OnErrorListener {
        void onError(MVController controller, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(MVController controller, int what, int extra);
    }

    public interface OnSurfaceChangedListener {
        void onSurfaceCreated();

        void onSurfaceChanged();

        void onDrawFrame();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompletionListener mOnSeekCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSurfaceChangedListener mSurfaceChangedListener;

    // ---- playback ----
    private MediaPlayer mPlayer;
    private volatile int mPlayStatus = PLAY_STATUS_IDLE;
    private int mPlaySpeed = MediaUtilsNative.SPEED_NORMAL;
    private boolean mAccompanyRecMode = false;
    private int mHeadsetMode = 0;
    private int mVideoWidth;
    private int mVideoHeight;

    // ---- display ----
    private boolean mDisplayReady = false;
    private boolean mFirstFrameRendered = false;

    // ---- recording ----
    private final Object mRecordLock = new Object();
    private volatile int mRecordStatus = RECORD_STATUS_IDLE;
    private VideoRecordParam mRecordParam;
    private IVideoEncoder mVideoEncoder;
    private ISVMediaMuxer mMuxer;
    private boolean mMuxerStarted = false;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private final List<PendingSample> mPendingSamples = new ArrayList<>();
    private AudioRecorder mAudioRecorder;
    private volatile boolean mAudioFailed = false;
    private long mRecordStartRealtimeMs;
    private long mFirstVideoTimestampNs = -1;
    private volatile long mRecordedDurationMs = 0;
    private volatile long mLastVideoDataRealtimeMs = 0;
    private boolean mStartNotified = false;
    private int mVideoSampleCount = 0;

    private static class PendingSample {
        SampleType type;
        ByteBuffer data;
        MediaCodec.BufferInfo info;
    }

    public MVController() {
    }

    // ======================= listeners =======================

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener l) {
        mOnFirstFrameRenderListener = l;
    }

    public void setOnStartRecordListener(OnStartRecordListener l) {
        mOnStartRecordListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompletion(OnSeekCompletionListener l) {
        mOnSeekCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setSurfaceChangedListener(OnSurfaceChangedListener l) {
        mSurfaceChangedListener = l;
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private void notifyError(final int what, final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(MVController.this, what, extra);
                }
            }
        });
    }

    private void notifyInfo(final int what, final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(MVController.this, what, extra);
                }
            }
        });
    }

    // ======================= playback =======================

    public void setPlaySource(String path) {
        setPlaySource(path, 0);
    }

    /** Opens the play source and moves to positionMs; OnPreparedListener follows. */
    public synchronized void setPlaySource(String path, final long positionMs) {
        releasePlayer();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayStatus = PLAY_STATUS_PREPARING;
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayStatus = PLAY_STATUS_PREPARED;
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    applySpeed();
                    if (positionMs > 0) {
                        mp.seekTo((int) positionMs);
                    }
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(MVController.this, 0, 0);
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayStatus = PLAY_STATUS_COMPLETED;
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(MVController.this);
                    }
                }
            });
            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (mOnSeekCompletionListener != null) {
                        mOnSeekCompletionListener.OnSeekCompletion(MVController.this);
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPlayStatus = PLAY_STATUS_STOPPED;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(MVController.this, ERROR_PLAY, what);
                    }
                    return true;
                }
            });
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "setPlaySource " + path + " failed: " + e.getMessage());
            releasePlayer();
            notifyError(ERROR_PLAY, -1);
        }
    }

    /** Whether the play source is the accompaniment sung over while recording. */
    public void isAccompanyRecMode(boolean accompanyRecMode) {
        mAccompanyRecMode = accompanyRecMode;
    }

    public synchronized void startPlay() {
        if (mPlayer != null && (mPlayStatus == PLAY_STATUS_PREPARED || mPlayStatus == PLAY_STATUS_PAUSED
                || mPlayStatus == PLAY_STATUS_COMPLETED)) {
            mPlayer.start();
            mPlayStatus = PLAY_STATUS_PLAYING;
        }
    }

    public synchronized void pausePlay() {
        if (mPlayer != null && mPlayStatus == PLAY_STATUS_PLAYING) {
            mPlayer.pause();
            mPlayStatus = PLAY_STATUS_PAUSED;
        }
    }

    public synchronized void seekTo(int milliseconds) {
        if (mPlayer != null && mPlayStatus >= PLAY_STATUS_PREPARED && mPlayStatus != PLAY_STATUS_STOPPED) {
            mPlayer.seekTo(Math.max(0, milliseconds));
        }
    }

    public synchronized void stopPlay() {
        if (mPlayer != null && mPlayStatus >= PLAY_STATUS_PREPARED && mPlayStatus != PLAY_STATUS_STOPPED) {
            try {
                mPlayer.pause();
                mPlayer.seekTo(0);
            } catch (IllegalStateException ignored) {
            }
            mPlayStatus = PLAY_STATUS_STOPPED;
        }
    }

    /** Speed (MediaUtilsNative.SPEED_*) the next recording is made at. */
    public synchronized void setPlaySpeed(int speed) {
        mPlaySpeed = speed;
        applySpeed();
    }

    /** How much faster the recorded picture plays than it was filmed. */
    private float speedFactor() {
        switch (mPlaySpeed) {
            case MediaUtilsNative.SPEED_FOUR_TIMES:
                return 4f;
            case MediaUtilsNative.SPEED_DOUBLE:
                return 2f;
            case MediaUtilsNative.SPEED_HALF:
                return 0.5f;
            case MediaUtilsNative.SPEED_QUARTER:
                return 0.25f;
            case MediaUtilsNative.SPEED_NORMAL:
            default:
                return 1f;
        }
    }

    private void applySpeed() {
        if (mPlayer == null || mPlayStatus < PLAY_STATUS_PREPARED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            boolean playing = mPlayStatus == PLAY_STATUS_PLAYING;
            PlaybackParams params = mPlayer.getPlaybackParams();
            params.setSpeed(1f / speedFactor());
            mPlayer.setPlaybackParams(params);
            if (!playing && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } catch (RuntimeException e) {
            SVLog.e(TAG, "set speed failed: " + e.getMessage());
        }
    }

    /** 1 with headphones plugged in, 0 without. */
    public void setHeadsetMode(int headsetMode) {
        mHeadsetMode = headsetMode;
    }

    public synchronized long getPlayPositionMs() {
        if (mPlayer != null && mPlayStatus >= PLAY_STATUS_PREPARED && mPlayStatus != PLAY_STATUS_STOPPED) {
            try {
                return mPlayer.getCurrentPosition();
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    public synchronized long getPlayDurationMs() {
        if (mPlayer != null && mPlayStatus >= PLAY_STATUS_PREPARED) {
            try {
                return mPlayer.getDuration();
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    public int getPlayStatus() {
        return mPlayStatus;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    private synchronized void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayStatus = PLAY_STATUS_IDLE;
    }

    // ======================= display (GL thread) =======================

    /** The preview surface shows the camera (and the recording) from now on. */
    public void setDisplayRecordVideo() {
        mDisplayReady = true;
        mFirstFrameRendered = false;
    }

    public void onSurfaceCreated() {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onSurfaceCreated();
        }
    }

    public void onSurfaceChanged() {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onSurfaceChanged();
        }
    }

    public void onDrawFrame() {
        if (mDisplayReady && !mFirstFrameRendered) {
            mFirstFrameRendered = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnFirstFrameRenderListener != null) {
                        mOnFirstFrameRenderListener.onFirstFrameRender(MVController.this);
                    }
                }
            });
        }
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onDrawFrame();
        }
    }

    // ======================= recording =======================

    /** Starts a segment with the given settings; the camera frames that follow are recorded. */
    public void startRecordVideo(VideoRecordParam param) {
        if (param == null || TextUtils.isEmpty(param.destPath)) {
            notifyError(ERROR_RECORD, -1);
            return;
        }
        synchronized (mRecordLock) {
            if (mRecordStatus == RECORD_STATUS_PREPARING || mRecordStatus == RECORD_STATUS_RECORDING) {
                SVLog.e(TAG, "already recording");
                return;
            }
            mRecordParam = param;
            mRecordStatus = RECORD_STATUS_PREPARING;
            mRecordStartRealtimeMs = android.os.SystemClock.elapsedRealtime() + Math.max(0, param.delayTime);
            mFirstVideoTimestampNs = -1;
            mRecordedDurationMs = 0;
            mStartNotified = false;
            mVideoSampleCount = 0;
            mMuxerStarted = false;
            mVideoFormat = null;
            mAudioFormat = null;
            mPendingSamples.clear();
            mAudioFailed = false;
            mMuxer = MuxerFactory.createMuxer(MuxerFactory.MuxerType.MEDIA_MUXER, param.destPath);
        }
        SVLog.i(TAG, "startRecordVideo " + param);
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnStartRecordListener != null) {
                    mOnStartRecordListener.onPrepareRecord(MVController.this);
                }
            }
        });
        if (mAccompanyRecMode) {
            startPlay();
        }
    }

    /**
     * A camera frame drawn into textureId (GL thread of the preview); recorded while a segment is
     * being made.
     */
    public void disponseCameraData(int textureId, float[] transform, long timestampNs) {
        synchronized (mRecordLock) {
            if (mRecordStatus != RECORD_STATUS_PREPARING && mRecordStatus != RECORD_STATUS_RECORDING) {
                return;
            }
            if (android.os.SystemClock.elapsedRealtime() < mRecordStartRealtimeMs || timestampNs <= 0) {
                return;
            }
            if (mVideoEncoder == null) {
                VideoRecordParam p = mRecordParam;
                VideoStreamFormat format = new VideoStreamFormat(p.videoWidth, p.videoHeight, p.v_bit_rate, p.v_fps, p.gopSize);
                mVideoEncoder = EncoderFactory.createVideoEncoder(format, mVideoDataCallback, p.useHardwareEncoder,
                        new IEncoderListener() {
                            @Override
                            public void onError(int errorCode) {
                                SVLog.e(TAG, "video encoder error " + errorCode);
                                notifyError(ERROR_RECORD, errorCode);
                            }
                        });
                mVideoEncoder.create(EGL14.eglGetCurrentContext());
                mVideoEncoder.start();
                boolean withAudio = p.r_record_audio && !p.isCostarRecAudioMute;
                if (withAudio) {
                    mAudioRecorder = new AudioRecorder();
                    mAudioRecorder.start();
                }
            }
            if (!mVideoEncoder.isReady()) {
                return;
            }
            if (mFirstVideoTimestampNs < 0) {
                mFirstVideoTimestampNs = timestampNs;
            }
            mVideoEncoder.encode(textureId, transform, timestampNs, null);
        }
    }

    private final IEncoderDataCallback mVideoDataCallback = new IEncoderDataCallback() {
        @Override
        public void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean keyFrame, long pts) {
            mLastVideoDataRealtimeMs = android.os.SystemClock.elapsedRealtime();
            synchronized (mRecordLock) {
                if (mMuxer == null || size <= 0) {
                    return;
                }
                if (mVideoFormat == null) {
                    mVideoFormat = buildVideoFormat(width, height);
                    if (mVideoFormat == null) {
                        return;
                    }
                    mMuxer.addTrack(SampleType.VIDEO, mVideoFormat);
                }
                long ptsUs = scaledPtsUs((pts - mFirstVideoTimestampNs) / 1000);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, size, ptsUs, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                ByteBuffer buffer = ByteBuffer.allocate(size);
                buffer.put(data, offset, size);
                buffer.flip();
                writeSample(SampleType.VIDEO, buffer, info);
                mRecordedDurationMs = Math.max(mRecordedDurationMs, ptsUs / 1000);
                mVideoSampleCount++;
                if (!mStartNotified) {
                    mStartNotified = true;
                    mRecordStatus = RECORD_STATUS_RECORDING;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnStartRecordListener != null) {
                                mOnStartRecordListener.onStartRecord(MVController.this);
                            }
                        }
                    });
                }
            }
        }
    };

    private long scaledPtsUs(long realUs) {
        return (long) (Math.max(0, realUs) / speedFactor());
    }

    private MediaFormat buildVideoFormat(int width, int height) {
        byte[] sps = new byte[256];
        byte[] pps = new byte[256];
        long lens = mVideoEncoder == null ? -1 : mVideoEncoder.getFormatInfo(sps, pps);
        if (lens <= 0) {
            SVLog.e(TAG, "no SPS/PPS from the encoder");
            return null;
        }
        int spsLen = (int) (lens >> 32);
        int ppsLen = (int) (lens & 0xffffffffL);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setByteBuffer("csd-0", withStartCode(sps, spsLen));
        format.setByteBuffer("csd-1", withStartCode(pps, ppsLen));
        return format;
    }

    private static ByteBuffer withStartCode(byte[] nal, int len) {
        boolean hasStartCode = len >= 4 && nal[0] == 0 && nal[1] == 0 && nal[2] == 0 && nal[3] == 1;
        ByteBuffer buffer = ByteBuffer.allocate(len + (hasStartCode ? 0 : 4));
        if (!hasStartCode) {
            buffer.put(new byte[]{0, 0, 0, 1});
        }
        buffer.put(nal, 0, len);
        buffer.flip();
        return buffer;
    }

    /** Writes (or keeps until the muxer can start) one sample; call with mRecordLock held. */
    private void writeSample(SampleType type, ByteBuffer data, MediaCodec.BufferInfo info) {
        boolean needAudio = mAudioRecorder != null && !mAudioFailed;
        if (!mMuxerStarted && mVideoFormat != null && (!needAudio || mAudioFormat != null)) {
            mMuxer.start();
            mMuxerStarted = true;
            for (PendingSample s : mPendingSamples) {
                mMuxer.writeSampleData(s.type, s.data, s.info);
            }
            mPendingSamples.clear();
        }
        if (mMuxerStarted) {
            mMuxer.writeSampleData(type, data, info);
        } else if (mPendingSamples.size() < 300) {
            PendingSample s = new PendingSample();
            s.type = type;
            s.data = data;
            s.info = info;
            mPendingSamples.add(s);
        }
    }

    /** Position (ms) the recording has reached: in the song when one is sung over, else in the segment. */
    public long getRecordPositionMs() {
        VideoRecordParam p = mRecordParam;
        // Only a song the recorder plays (accompany) is sung over; an MP3 backing track plays
        // outside it, and its callers add the segment's start themselves.
        long start = p == null || TextUtils.isEmpty(p.accompany) ? 0 : p.startMs;
        return start + mRecordedDurationMs;
    }

    public int getRecordStatus() {
        return mRecordStatus;
    }

    /** Ends the segment; the file is finished in the background. */
    public void stopRecord() {
        finishRecord(false);
    }

    /** Ends the segment; with sync the call returns once the file is finished. */
    public void stopRecord(boolean sync) {
        finishRecord(sync);
    }

    /** Ends the segment (segments are separate files). */
    public void pauseRecord() {
        finishRecord(false);
        if (mAccompanyRecMode) {
            pausePlay();
        }
    }

    private void finishRecord(boolean sync) {
        final IVideoEncoder encoder;
        final AudioRecorder audioRecorder;
        synchronized (mRecordLock) {
            if (mRecordStatus != RECORD_STATUS_PREPARING && mRecordStatus != RECORD_STATUS_RECORDING) {
                return;
            }
            mRecordStatus = RECORD_STATUS_STOPPED;
            encoder = mVideoEncoder;
            audioRecorder = mAudioRecorder;
            mVideoEncoder = null;
            mAudioRecorder = null;
        }
        if (encoder != null) {
            encoder.stop();
        }
        if (audioRecorder != null) {
            audioRecorder.stopAndJoin();
        }
        Runnable finisher = new Runnable() {
            @Override
            public void run() {
                long deadline = android.os.SystemClock.elapsedRealtime() + STOP_WAIT_MS;
                // The encoder drains after stop(); wait until its output has gone quiet.
                while (android.os.SystemClock.elapsedRealtime() < deadline
                        && android.os.SystemClock.elapsedRealtime() - mLastVideoDataRealtimeMs < 300) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                closeMuxer();
            }
        };
        if (sync) {
            finisher.run();
        } else {
            new Thread(finisher, "MVController-finish").start();
        }
    }

    private void closeMuxer() {
        final long duration;
        synchronized (mRecordLock) {
            if (mMuxer == null) {
                return;
            }
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (RuntimeException e) {
                SVLog.e(TAG, "muxer stop failed: " + e.getMessage());
            }
            try {
                mMuxer.release();
            } catch (RuntimeException e) {
                SVLog.e(TAG, "muxer release failed: " + e.getMessage());
            }
            mMuxer = null;
            duration = mRecordedDurationMs;
            SVLog.i(TAG, "segment finished, " + mVideoSampleCount + " frames, " + duration + "ms");
            if (!mMuxerStarted) {
                notifyError(ERROR_RECORD, 0);
            }
            mMuxerStarted = false;
            mPendingSamples.clear();
        }
        notifyInfo(INFO_RECORD_FINISHED, (int) duration);
    }

    /** Frees the encoders of the last segment (the segment is ended first). */
    public void releaseRecordVideo() {
        finishRecord(true);
        synchronized (mRecordLock) {
            mRecordStatus = RECORD_STATUS_IDLE;
            mRecordParam = null;
        }
    }

    public void release() {
        releaseRecordVideo();
        releasePlayer();
        mDisplayReady = false;
    }

    // ======================= microphone =======================

    /** Records the microphone and encodes it to AAC for the current segment. */
    private class AudioRecorder extends Thread {
        private volatile boolean mRunning = true;

        AudioRecorder() {
            super("MVController-audio");
        }

        void stopAndJoin() {
            mRunning = false;
            try {
                join(2000);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void run() {
            int channelConfig = AUDIO_CHANNELS == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int minSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minSize, 4096);
            AudioRecord record = null;
            MediaCodec codec = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AUDIO_SAMPLE_RATE, AUDIO_CHANNELS);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                record.startRecording();
                byte[] pcm = new byte[bufferSize];
                long totalBytes = 0;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean eosSent = false;
                boolean done = false;
                while (!done) {
                    if (!eosSent) {
                        int index = codec.dequeueInputBuffer(10000);
                        if (index >= 0) {
                            ByteBuffer input = codec.getInputBuffer(index);
                            int read = mRunning ? record.read(pcm, 0, Math.min(pcm.length, input.capacity())) : 0;
                            long ptsUs = totalBytes * 1000000L / (AUDIO_SAMPLE_RATE * AUDIO_CHANNELS * 2);
                            if (!mRunning || read < 0) {
                                codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                eosSent = true;
                            } else {
                                input.clear();
                                input.put(pcm, 0, read);
                                codec.queueInputBuffer(index, 0, read, ptsUs, 0);
                                totalBytes += read;
                            }
                        }
                    }
                    int out = codec.dequeueOutputBuffer(info, 10000);
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        synchronized (mRecordLock) {
                            mAudioFormat = codec.getOutputFormat();
                            if (mMuxer != null && !mMuxerStarted) {
                                mMuxer.addTrack(SampleType.AUDIO, mAudioFormat);
                            }
                        }
                    } else if (out >= 0) {
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                            ByteBuffer encoded = codec.getOutputBuffer(out);
                            ByteBuffer copy = ByteBuffer.allocate(info.size);
                            encoded.position(info.offset);
                            encoded.limit(info.offset + info.size);
                            copy.put(encoded);
                            copy.flip();
                            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                            copyInfo.set(0, info.size, scaledPtsUs(info.presentationTimeUs), info.flags);
                            synchronized (mRecordLock) {
                                if (mMuxer != null) {
                                    writeSample(SampleType.AUDIO, copy, copyInfo);
                                }
                            }
                        }
                        codec.releaseOutputBuffer(out, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            done = true;
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                SVLog.e(TAG, "audio recording failed, the segment is recorded without sound: " + e.getMessage());
                mAudioFailed = true;
            } finally {
                if (record != null) {
                    try {
                        record.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    record.release();
                }
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    codec.release();
                }
            }
        }
    }
}
