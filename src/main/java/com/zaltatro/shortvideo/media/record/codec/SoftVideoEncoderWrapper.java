/*
 * Encodes video frames in software. Frames arrive as GL textures and are drawn into an offscreen
 * framebuffer on a dedicated "videoEncoder" handler thread. They are then read back and passed to
 * X264Encoder, which reports compressed output through the data callback. Callers must first call
 * create() with a shared EGL context and call start() so X264Encoder accepts frames; encode() then
 * needs strictly increasing timestamps, and stop() finishes. GL objects are created and destroyed
 * on the handler thread, whose EGL context is made current during setup; the public methods only
 * post messages, and mGlReady tells callers whether setup has run.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftVideoEncoderWrapper implements IVideoEncoder {

    private final String TAG = SoftVideoEncoderWrapper.class.getSimpleName();

    public static final int MSG_EGL_CREATE = 0;// 创建Egl
    public static final int MSG_VIDEO_ENCODE = 1;// 视频编码
    public static final int MSG_STOP_ENCODE = 2;

    private X264Encoder mEncoder = null;
    private IEncoderListener mEncoderListener;
    /**
     * Set by the handler thread once eglSetup has finished and cleared by releaseEncoder; caller
     * threads read it through isReady().
     */
    private AtomicBoolean mGlReady = new AtomicBoolean(false);

    int mWidth, mHeight;
    /**
     * Single-element arrays holding the offscreen framebuffer and its colour texture, sized mWidth
     * by mHeight; each frame is drawn here before being read back.
     */
    int[] frameBuffer, frameBufferTexture;
    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private SurfaceTexture mSurfaceTexture;
    private FullFrameRect mFullScreen;
    private Surface mSurface;
    private int mSurfaceTexId;

    private EncoderHandler mHandler;
    /**
     * Timestamp of the last frame queued for encoding; encode() rejects any pts not greater than
     * it, so queued frames are strictly increasing.
     */
    private long mLastEncoderTimestamp = -1;

    public SoftVideoEncoderWrapper(VideoStreamFormat videoStreamFormat, IEncoderDataCallback encoderCallback,
            IEncoderListener encoderListener) {
        mEncoderListener = encoderListener;
        mEncoder = new X264Encoder();
        mEncoder.setEncoderDataCallback(encoderCallback);
        mWidth = videoStreamFormat.width;
        mHeight = videoStreamFormat.height;
        // If X264Encoder.initialized throws, the native encoder is released and error code 5 goes
        // to the listener; the handler thread is started only after initialization returns
        // normally.
        try {
            mEncoder.initialized(videoStreamFormat);
            HandlerThread handlerThread = new HandlerThread("videoEncoder");
            handlerThread.start();
            mHandler = new EncoderHandler(this, handlerThread.getLooper());
        } catch (Exception e) {
            mEncoder.release();
            if (mEncoderListener != null) {
                mEncoderListener.onError(5);
            }
            SVLog.e(TAG, "failed create video encoder!");
        }
    }

    @Override
    public long getFormatInfo(byte[] sps, byte[] pps) {
        return mEncoder.getFormatInfo(sps, pps);
    }

    @Override
    public synchronized void create(EGLContext context) {
        SVLog.d(TAG, "Encoder: startRecording()");
        if (!isReady()) {
            // Drops any create request still queued so only the newest context is used; the
            // handler checks isReady() again, so setup runs once.
            mHandler.removeMessages(MSG_EGL_CREATE);
            mHandler.obtainMessage(MSG_EGL_CREATE, context).sendToTarget();
        }
    }

    @Override
    public synchronized void start() {
        if (mEncoder != null) {
            mEncoder.start();
        }
    }

    @Override
    public synchronized void encode(int texId, float[] matrix, long pts, byte[] lyricByte) {
        // Rejects a zero timestamp, a missing transform, a timestamp that does not advance, or an
        // encoder already released by stop.
        if (pts == 0 || matrix == null || pts <= mLastEncoderTimestamp || mEncoder == null) {
            SVLog.e(TAG, "can't encode video data!");
            return;
        }
        // Only the most recent unprocessed frame is kept: if the handler thread is behind, the
        // older pending frame is discarded rather than queued.
        if (mHandler.hasMessages(MSG_VIDEO_ENCODE)) {
            SVLog.e(TAG, "remove msg MSG_VIDEO_ENCODE");
            mHandler.removeMessages(MSG_VIDEO_ENCODE);
        }
        // X264Encoder.canEncode is true only between start() and the end-of-stream flush, so
        // earlier frames are logged and skipped without updating mLastEncoderTimestamp.
        if (mEncoder.canEncode(pts)) {
            mHandler.obtainMessage(MSG_VIDEO_ENCODE,
                    new HardVideoEncoderWrapper.DataInfo(texId, matrix, pts, lyricByte)).sendToTarget();
            mLastEncoderTimestamp = pts;
        } else {
            SVLog.i(TAG, "can not encode,timestamp:" + pts);
        }
    }

    @Override
    public synchronized void stop() {
        if (mHandler != null) {
            // Queued behind any pending encode message, so the last frame is encoded before the
            // flush and release run on the handler thread.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_ENCODE));
        }
    }

    @Override
    public boolean isReady() {
        return mGlReady.get();
    }

    private void eglSetup(EGLContext context) {
        SVLog.d(TAG, "eglSetup");
        if (mEglCore == null) {
            // Runs on the handler thread; the new EglCore is built with the caller's context so
            // the caller's texture ids can be drawn here.
            mEglCore = new EglCore(context, 1);
            if (mSurface == null) {
                mSurfaceTexId = OpenGlUtils.createTexture();
                mSurfaceTexture = new SurfaceTexture(mSurfaceTexId);
                mSurface = new Surface(mSurfaceTexture);
            }
            // The window surface wraps a Surface backed by a private SurfaceTexture and is made
            // current so GL calls on this thread have a context; frames are rendered into the
            // framebuffer, not this surface.
            mInputWindowSurface = new WindowSurface(mEglCore, mSurface, true);
            mInputWindowSurface.makeCurrent();

            mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);
            if (frameBuffer == null) {
                frameBuffer = new int[1];
                frameBufferTexture = new int[1];
                OpenGlUtils.createFrameBuffer(mWidth, mHeight, frameBuffer, frameBufferTexture, 1);
            }
        }
    }

    private void handleEncodeData(HardVideoEncoderWrapper.DataInfo dataInfo) {
        // Draws the caller's texture, with its transform, into the offscreen framebuffer after
        // clearing it to opaque black.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        mFullScreen.drawFrame(dataInfo.mTextureID, dataInfo.mTransform);
        mInputWindowSurface.setPresentationTime(dataInfo.mTimestamp);

        // The framebuffer is bound right before encoding because X264Encoder.encode reads pixels
        // with glReadPixels from whichever framebuffer is bound; unbinding afterwards restores the
        // default.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        mEncoder.encode(false, dataInfo.mTimestamp);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void handleStopEncoder() {
        if (mEncoder != null) {
            // Flushes the packets left in the native encoder, then tears down the encoder, the GL
            // objects and the handler thread.
            mEncoder.encode(true, -1);
            releaseEncoder();
        }
    }

    /**
     * Deletes GL objects while this thread's context is still current, releases the surfaces
     * before the EglCore they were made from, and finally quits the looper so no later message is
     * handled.
     */
    private synchronized void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            frameBuffer = null;
        }
        if (mSurfaceTexture != null) {
            GLES20.glDeleteTextures(1, new int[]{mSurfaceTexId}, 0);
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mHandler != null) {
            // Clears queued messages, including frames posted after stop, before quitting the
            // thread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mGlReady.set(false);
    }

    private static class EncoderHandler extends Handler {
        /**
         * Holds the wrapper weakly so queued messages do not keep it alive; if it has been
         * collected, the handler empties its queue and quits its looper.
         */
        private WeakReference<SoftVideoEncoderWrapper> mWeakReference;

        public EncoderHandler(SoftVideoEncoderWrapper encoderWrapper, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(encoderWrapper);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            SoftVideoEncoderWrapper encoderWrapper = mWeakReference.get();
            if (encoderWrapper == null) {
                removeCallbacksAndMessages(null);
                getLooper().quit();
                return;
            }
            switch (what) {
                case MSG_EGL_CREATE:
                    if (!encoderWrapper.isReady()) {
                        encoderWrapper.eglSetup((EGLContext) obj);
                        // Marked ready only after setup finishes, so isReady() stays false while
                        // setup is in progress.
                        encoderWrapper.mGlReady.set(true);
                        removeMessages(MSG_EGL_CREATE);
                    }
                    break;
                case MSG_VIDEO_ENCODE:
                    encoderWrapper.handleEncodeData((HardVideoEncoderWrapper.DataInfo) obj);
                    break;
                case MSG_STOP_ENCODE:
                    encoderWrapper.handleStopEncoder();
                    break;
                default:
                    break;
            }
        }
    }

}
