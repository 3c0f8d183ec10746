/*
 * Drives a VideoEncoderCore from GL textures on its own HandlerThread, which owns an EGL context
 * shared with the caller's, and a window surface over the encoder's input surface. The constructor
 * initializes the encoder and starts the thread. create posts the EGL setup, start starts the
 * encoder, and encode posts one DataInfo per accepted frame. stop posts a final drain, after which
 * the handler thread releases everything and quits. The caller's threads and the handler thread
 * share mGlReady and the encoder, and the public methods are synchronized. Failures reach the
 * listener as error 20 on creation and 21 on encode or stop.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 硬编码类
 */
public class HardVideoEncoderWrapper implements IVideoEncoder {

    public static final String TAG = HardVideoEncoderWrapper.class.getSimpleName();
    /**
     * Message codes for the handler: EGL setup, draw and encode one frame, and finish and release.
     */
    public static final int MSG_EGL_CREATE = 0;
    public static final int MSG_VIDEO_ENCODE = 1;
    public static final int MSG_STOP_ENCODE = 2;

    private VideoEncoderCore mEncoder;

    private EncoderHandler mHandler;
    private FullFrameRect mFullScreen;

    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    // 当前视频编码器是否可用
    private AtomicBoolean mGlReady = new AtomicBoolean(false);
    /**
     * Last timestamp that was posted for encoding; starting at -1 lets the first positive
     * timestamp through.
     */
    private long mLastEncoderTimestamp = -1;
    private IEncoderListener mEncoderListener;

    private VideoStreamFormat mFormat;

    public HardVideoEncoderWrapper(VideoStreamFormat streamFormat, IEncoderDataCallback callback,
                            IEncoderListener listener) {
        mEncoder = null;
        mEncoderListener = listener;
        mFormat = streamFormat;
        mEncoder = new VideoEncoderCore();
        mEncoder.setEncoderDataCallback(callback);
        // If initialization throws, the encoder is released and nulled, the listener gets 20 and
        // mHandler stays null, so create and stop do nothing and encode returns early.
        try {
            mEncoder.initialized(mFormat);
            mHandler = getEncoderHandler();
        } catch (Exception e) {
            mEncoder.release();
            mEncoder = null;
            if (mEncoderListener != null) {
                mEncoderListener.onError(20);
            }
            SVLog.e(TAG, "failed create video encoder," + e.getMessage());
        }
    }

    public IEncoderListener getEncoderListener() {
        return mEncoderListener;
    }

    @Override
    public long getFormatInfo(byte[] outHeaderData, byte[] outTailData) {
        return mEncoder.getFormatInfo(outHeaderData, outTailData);
    }

    @Override
    public synchronized void create(EGLContext shareContext) {
        SVLog.d(TAG, "Encoder: startRecording()");
        // Only posts while not ready, and first drops any pending create, so repeated calls queue
        // at most one setup; the share context travels as the message object.
        if (!isReady() && mHandler != null) {
            mHandler.removeMessages(MSG_EGL_CREATE);
            mHandler.obtainMessage(MSG_EGL_CREATE, shareContext).sendToTarget();
        }
    }

    @Override
    public synchronized void start() {
        if (mEncoder != null) {
            mEncoder.start();
        }


    }

    @Override
    public synchronized void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte) {
        // Rejects timestamp 0, a null transform, a timestamp not greater than the last posted one
        // (last 33000, new 33000 is dropped), or a released encoder.
        if (timestamp == 0 || transform == null || timestamp <= mLastEncoderTimestamp || mEncoder == null) {
            SVLog.e(TAG, "can't encode video data!");
            return;
        }
        // 丢弃尚未处理的旧帧，只保留最新一帧
        if (mHandler.hasMessages(MSG_VIDEO_ENCODE)) {
            SVLog.e(TAG, "remove msg MSG_VIDEO_ENCODE");
            mHandler.removeMessages(MSG_VIDEO_ENCODE);
        }
        // Only frames the core accepts are posted and advance mLastEncoderTimestamp; a refused
        // frame leaves it unchanged, so a later frame can still pass.
        if (mEncoder.canEncode(timestamp)) {

            mHandler.obtainMessage(MSG_VIDEO_ENCODE, new DataInfo(textureId,
                            transform, timestamp, lyricByte))
                    .sendToTarget();
            mLastEncoderTimestamp = timestamp;
        } else {
            SVLog.i(TAG, "can not encode,timestamp:" + timestamp);
        }

    }

    @Override
    public synchronized void stop() {
        if (mHandler != null) {
            // Queued behind any pending frame, so that frame is drawn before the final drain and
            // release run on the handler thread.
            mHandler.sendMessage(mHandler.obtainMessage(HardVideoEncoderWrapper.MSG_STOP_ENCODE));
        }
    }

    @Override
    public boolean isReady() {
        return mGlReady.get();
    }

    private void handleBindEncoder(EGLContext shareContext) {
        SVLog.d(TAG, "handleBindEncoder");
        if (mEglCore == null) {
            // The new context shares with shareContext, so the caller's texture ids can be drawn
            // here; the window surface wraps the encoder's input surface and is made current on
            // the handler thread, where all later drawing happens.
            mEglCore = new EglCore(shareContext, 1);
            mInputWindowSurface = new WindowSurface(mEglCore, mEncoder.getInputSurface(), true);
            mInputWindowSurface.makeCurrent();
            mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), false);
        }
    }

    private void handleEncodeData(DataInfo dataInfo) {
        // Draws the texture with its transform into the encoder surface and stamps it with the
        // frame timestamp. swapBuffers hands the frame to the encoder, then the core is asked to
        // handle sync frames and encode its output.
        mFullScreen.drawFrame(dataInfo.mTextureID, dataInfo.mTransform);
        mInputWindowSurface.setPresentationTime(dataInfo.mTimestamp);
        mInputWindowSurface.swapBuffers();
        mEncoder.handleSyncFrame();
        mEncoder.encode(false, dataInfo.mTimestamp);
    }

    private void handleStopEncoder() {
        if (mEncoder != null) {
            // Final call to the core, with true and timestamp -1, made once before releaseEncoder
            // tears everything down.
            mEncoder.encode(true, -1);
        }

    }

    /**
     * Releases the encoder, window surface, drawing program and EGL core in that order, nulling
     * each so a repeated call skips it. It then clears the queue, quits the looper and resets
     * mGlReady.
     */
    public synchronized void releaseEncoder() {
        if (mEncoder != null) {
            try {
                mEncoder.release();
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "release video encoder error:" + e.getMessage());
            }
            mEncoder = null;
        }

        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }

        mGlReady.getAndSet(false);
    }

    /**
     * Starts a HandlerThread named after the class on first use; its looper runs every message of
     * this wrapper.
     */
    private EncoderHandler getEncoderHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new EncoderHandler(this, handlerThread.getLooper());
        }
        return mHandler;
    }

    private static class EncoderHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the wrapper alive; if it has been collected,
         * the handler clears its queue and quits the looper.
         */
        private WeakReference<HardVideoEncoderWrapper> mWeakReference;

        public EncoderHandler(HardVideoEncoderWrapper wrapper, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(wrapper);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message inputMessage) {

            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            HardVideoEncoderWrapper wrapper = mWeakReference.get();
            if (wrapper == null) {
                this.removeCallbacksAndMessages(null);
                this.getLooper().quit();
                return;
            }
            IEncoderListener encoderListener = wrapper.getEncoderListener();
            switch (what) {
                case MSG_EGL_CREATE: {
                    // Readiness is checked again on the handler thread, and mGlReady is set only
                    // after the surfaces exist, so isReady turns true only once frames can be
                    // drawn.
                    if (!wrapper.isReady()) {
                        wrapper.handleBindEncoder((EGLContext) obj);
                        wrapper.mGlReady.getAndSet(true);
                        this.removeMessages(MSG_EGL_CREATE);
                    }
                }
                break;
                case MSG_VIDEO_ENCODE: {
                    try {
                        wrapper.handleEncodeData((DataInfo) obj);
                    } catch (IllegalStateException ise) {
                        // Drops the remaining queued frames and reports 21; the thread keeps
                        // running, so later frames are still tried.
                        this.removeMessages(MSG_VIDEO_ENCODE);
                        SVLog.e(TAG, " handleEncodeData error:" + ise.getMessage());
                        if (encoderListener != null) {
                            encoderListener.onError(21);
                        }
                    }

                }
                break;
                case MSG_STOP_ENCODE: {
                    try {
                        wrapper.handleStopEncoder();
                    } catch (IllegalStateException ise) {
                        SVLog.e(TAG, " handleStopEncoder error:" + ise.getMessage());
                        if (encoderListener != null) {
                            encoderListener.onError(21);
                        }
                    } finally {
                        // Runs even when the drain throws, so stopping always releases the GL
                        // objects and ends the thread; errors from release are ignored.
                        try {
                            wrapper.releaseEncoder();
                        } catch (IllegalStateException ie) {
                        }
                    }

                }
                default:
                    break;
            }
        }
    }

    /**
     * Encoder data struct.
     */
    public static class DataInfo {
        public int mTextureID;
        public float[] mTransform;
        public long mTimestamp;
        public byte[] mLyricByte;

        /**
         * The transform array is kept by reference, so the caller must not change it until the
         * handler thread has drawn the frame.
         */
        DataInfo(int textureID, float[] transform, long timestamp, byte[] lyricBtye) {
            mTextureID = textureID;
            mTransform = transform;
            mTimestamp = timestamp;
            mLyricByte = lyricBtye;
        }
    }
}
