/*
 * Renders camera preview frames through a GL filter chain and runs face landmark detection on a
 * separate thread. Preview bytes arrive in onPreviewFrame, are copied into mImageData and posted
 * to a HandlerThread, where processImageData runs the detector and stores up to 5 faces of 106
 * points, in GL normalized coordinates, in mFaceDetectResult. On the GL thread, onDrawFrame
 * latches the camera texture, copies those points into mMediaData under a lock, filters into
 * mOutputTexture, draws to screen, optionally reads back RGBA for the costar callback and hands
 * the texture to the controller. Effect setters queue their work onto the GL thread. Face effects
 * require initHumanAction to have succeeded, and detection runs only while one of them is on.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.detect.utils.Accelerometer;
import com.zaltatro.shortvideo.media.detect.utils.LogUtils;
import com.zaltatro.shortvideo.media.detect.utils.STLicenseUtils;
import com.zaltatro.shortvideo.media.effect.FaceDetectResult;
import com.zaltatro.shortvideo.media.effect.RecordFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.zaltatro.shortvideo.media.filter.costar.CostarTextureProcessRender;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STPoint;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Called from three threads: the camera callback thread, the GL thread and the processing
 * HandlerThread; the face points they share are guarded by locking the mFaceDetectResult array.
 */
public class PreviewRender implements Camera.PreviewCallback,
        GLSurfaceView.Renderer {
    private final String TAG = PreviewRender.class.getSimpleName();
    /**
     * Fixed working size of the filter chain; the output texture and RecordFilterGroupManager are
     * both created at 540x960, whatever the preview or surface size.
     */
    private final int mInputWidth = 540;
    private final int mInputHeight = 960;
    /**
     * -1 means no texture; destroyGL resets both ids to -1, and onSurfaceCreated creates a texture
     * only when the id is -1.
     */
    protected int mInputTexture = -1;
    protected int mOutputTexture = -1;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Size of the RGBA readback given to the costar callback; the constructor allocates 240*320*4
     * = 307200 bytes for it.
     */
    private int mCostarInputWidth = 240;
    private int mCostarInputHeight = 320;
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Wraps the output texture only so that its transform matrix can be passed to the controller
     * with each frame.
     */
    private SurfaceTexture mEncoderTexture = null;
    /**
     * Camera orientation in degrees; only 90 and 270 change the detection direction and the
     * rotation of the results.
     */
    private int mOrientation;
    private CostarDataCallback mCostarDataCallback = null;
    private ImageInputRender mScreenRender = null;
    private CostarTextureProcessRender mCostarTextureProcessRender = null;
    private RecordFilterGroupManager mRecordFilterGroupManager = null;

    private GLSurfaceView mGLSurfaceView;
    private Context mContext;

    /**
     * The only message mProcessHandler handles; onPreviewFrame removes a pending one before
     * sending, so at most one detection request waits at a time.
     */
    public final int MESSAGE_PROCESS_IMAGE = 100;
    private Handler mProcessHandler;
    private HandlerThread mHandlerThread;

    /**
     * mImageData is written by the camera thread, mTmpBuffer is the processing thread's own copy,
     * and mTmpScaleBuffer holds a downsampled copy; each is width*height*3/2 bytes, the size of a
     * 4:2:0 YUV frame, e.g. 1382400 for 1280x720.
     */
    private byte[] mImageData;
    private byte[] mTmpBuffer;
    private byte[] mTmpScaleBuffer;
    private int mCameraID;
    /**
     * Downsampling divisor for the detection input; nothing in this class changes it from 1, so
     * the scaled size equals the preview size and the downsample branch is skipped.
     */
    private int mScale = 1;
    private int mScaleWidth;
    private int mScaleHeight;
    /**
     * Per-frame descriptor reused on every draw and touched only on the GL thread.
     */
    private MediaData mMediaData = new MediaData();

    public FaceDetectResult[] mFaceDetectResult = null;
    private int mDetectedFaceCount = 0;

    // for face detect
    private Object mHumanActionHandleLock = new Object();
    /**
     * Set only after both the license check and the model load succeed; onPreviewFrame and the
     * face-effect setters test it, and destroy clears it before destroying the native instance.
     */
    private boolean mIsCreateHumanActionHandleSucceeded = false;
    private STMobileHumanActionNative mSTMobileHumanActionNative = new STMobileHumanActionNative();
    /**
     * Creation flags for createInstance; mHumanActionDetectConfig below holds the flags passed to
     * every humanActionDetect call.
     */
    private int mHumanActionCreateConfig = 131152;
    private STHumanAction mHumanAction = null;
    private long mHumanActionDetectConfig = 1L;
    private Accelerometer mAccelerometer = null;

    /**
     * Face-dependent effect switches, written by the setters' queued runnables on the GL thread;
     * detection runs only while at least one is true.
     */
    private boolean mIsOpenBigEye = false;
    private boolean mIsOpenThinFace = false;

    private boolean mIsOpen2DSticker = false;
    private boolean mIsOpen3DSticker = false;

    private MVController mController;
    private ByteBuffer mCostarRGBABuffer;

    /**
     * setEGLContextClientVersion has to come before setRenderer, which starts the GL thread that
     * will call onSurfaceCreated.
     */
    public PreviewRender(Context context, MVController controller, GLSurfaceView glSurfaceView) {
        mController = controller;
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mCostarRGBABuffer = ByteBuffer.allocate(mCostarInputWidth * mCostarInputHeight * 4);
        mAccelerometer = new Accelerometer(context);
        // Both the descriptor and the detection result get 5 faces of 106 points up front, so no
        // allocation happens per frame; 5 is also the face cap applied in processImageData.
        mMediaData.mFaceDetectResult = new FaceDetectResult[5];
        for (int i = 0; i < 5; i++) {
            mMediaData.mFaceDetectResult[i] = new FaceDetectResult();
            mMediaData.mFaceDetectResult[i].facePoints = new FaceDetectResult.FacePoint[106];
            for (int j = 0; j < 106; j++) {
                mMediaData.mFaceDetectResult[i].facePoints[j] = new FaceDetectResult.FacePoint();
            }
        }
        mFaceDetectResult = new FaceDetectResult[5];
        for (int i = 0; i < 5; i++) {
            mFaceDetectResult[i] = new FaceDetectResult();
            mFaceDetectResult[i].facePoints = new FaceDetectResult.FacePoint[106];
            for (int j = 0; j < 106; j++) {
                mFaceDetectResult[i].facePoints[j] = new FaceDetectResult.FacePoint();
            }
        }

    }

    /**
     * Call with the camera preview size before frames arrive, since the buffer sizes in
     * onPreviewFrame and processImageData derive from it; e.g. 1280x720 with mScale 1 gives a
     * scaled size of 1280x720.
     */
    public void setPreviewDataSize(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mScaleWidth = mPreviewWidth / mScale;
        mScaleHeight = mPreviewHeight / mScale;
        SVLog.i(TAG, "setPreviewDataSize previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
    }

    /**
     * Issues GL calls, so it must run on the GL thread; destroy queues it there and
     * onSurfaceCreated calls it first to drop objects from an earlier context. mScreenRender is
     * kept and initialized again instead.
     */
    private void destroyGL() {
        if (null != mCostarTextureProcessRender) {
            mCostarTextureProcessRender.destroyGLResource();
            mCostarTextureProcessRender = null;
        }

        if (null != mRecordFilterGroupManager) {
            mRecordFilterGroupManager.destroy();
            mRecordFilterGroupManager = null;
        }

        if (mInputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    mInputTexture
            }, 0);
            mInputTexture = -1;
        }

        if (mOutputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    mOutputTexture
            }, 0);
            mOutputTexture = -1;
        }

        if (null != mSurfaceTexture) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (null != mEncoderTexture) {
            mEncoderTexture.release();
            mEncoderTexture = null;
        }
    }

    /**
     * Tears down on three threads: GL objects via queueEvent, the accelerometer on the caller's
     * thread, and the native detector on the processing thread after pending detection messages
     * are removed, so no queued detection runs after destroyInstance; that thread then quits
     * itself.
     */
    public void destroy() {
        if (null != mGLSurfaceView)
            mGLSurfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    destroyGL();
                }
            });
        mAccelerometer.stop();
        mCostarRGBABuffer = null;
        if (null != mHandlerThread) {
            mProcessHandler.removeMessages(MESSAGE_PROCESS_IMAGE);
            mProcessHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the lock keeps destroyInstance from interleaving with an
                    // initHumanAction thread that is still loading.
                    synchronized (mHumanActionHandleLock) {
                        mIsCreateHumanActionHandleSucceeded = false;
                        mSTMobileHumanActionNative.destroyInstance();
                    }
                    mHandlerThread.quit();
                }
            });
        }
        SVLog.i(TAG, "destroy");
    }

    /**
     * License check and model load run on a new thread, so the ready flag turns true only later
     * and face-effect setters called before then are ignored. The processing HandlerThread is
     * created at most once.
     */
    public void initHumanAction(final String licensePath, final boolean isOnlineLinsens, final String modlePath) {
        if (!mIsCreateHumanActionHandleSucceeded) {
            SVLog.i(TAG, "initHumanAction licensePath=" + licensePath + " modlePath=" + modlePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mHumanActionHandleLock) {
                        STLicenseUtils.mIsOnlineLinsense = isOnlineLinsens;
                        boolean licenseChecked = STLicenseUtils.checkLicense(mContext,licensePath);
                        int modelCheck = mSTMobileHumanActionNative.createInstance(modlePath, mHumanActionCreateConfig);
                        // Either failure leaves the flag false, and because the guard above tests
                        // only that flag, the method can be called again to retry.
                        if (licenseChecked && modelCheck == 0) {
                            mIsCreateHumanActionHandleSucceeded = true;
                        }
                        SVLog.i(TAG, "initHumanAction licenseChecked="+licenseChecked + " modelCheck="+ modelCheck + " mIsCreateHumanActionHandleSucceeded=" +mIsCreateHumanActionHandleSucceeded);
                    }
                }
            }).start();
            if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread("ProcessImageThread");
            mHandlerThread.start();
            mProcessHandler = new Handler(mHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    if (msg.what == MESSAGE_PROCESS_IMAGE) {
                        processImageData();
                    }
                }
            };
            }
        }
    }

    /**
     * Runs on the processing thread and works on a private copy, so the camera thread can
     * overwrite mImageData with the next frame while detection is running.
     */
    private void processImageData() {
        if (mTmpBuffer == null || mTmpBuffer.length != mPreviewWidth * mPreviewHeight * 3 / 2) {
            mTmpBuffer = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
        }
        byte[] detectData = mTmpBuffer;
        int detectDataWidth = mPreviewWidth;
        int detectDataHeight = mPreviewHeight;
        byte[] imageData = mImageData;
        // A frame whose length does not match the current preview size is skipped.
        if(mTmpBuffer.length == imageData.length) {
            // Locks the same array object that onPreviewFrame locks while writing, so the copy
            // never sees a half-written frame.
            synchronized (imageData) {
                System.arraycopy(imageData, 0, mTmpBuffer, 0, imageData.length);
            }

            if(mScale != 1) {
                //down sample from mPreviewHeight mPreviewWidth to mScaleHeight mScaleWidth
                if(mTmpScaleBuffer == null || mTmpScaleBuffer.length != mScaleWidth * mScaleHeight * 3 / 2) {
                    mTmpScaleBuffer = new byte[mScaleWidth * mScaleHeight * 3 / 2];
                }
                // Sizes are passed height before width, the same order as the detector call below.
                MediaEffectAPI.nv12DownSample(mTmpBuffer, mTmpScaleBuffer, mPreviewHeight, mPreviewWidth, mScaleHeight, mScaleWidth);
                detectData = mTmpScaleBuffer;
                detectDataWidth = mScaleWidth;
                detectDataHeight = mScaleHeight;
            }
            boolean isFrontCamera = false;
            if(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFrontCamera = true;
            }
            int dir = Accelerometer.getDirection();
            // For the back camera directions 0 and 2 swap while 1 and 3 stay; e.g. back camera
            // with direction 0 becomes 2.
            if( !isFrontCamera && dir == 0) {
                dir = 2;
            } else if(!isFrontCamera && dir == 2) {
                dir = 0;
            }
            // XOR 2 turns the direction to its opposite, 1 to 3 or 0 to 2; continuing the example,
            // orientation 90 with the even direction 2 gives 2^2 = 0.
            if (mOrientation == 270 && (dir&1) == 1 ||
                    mOrientation == 90 && (dir&1) == 0) {
                // 竖屏，顶部朝下||横屏，Home键朝左
                dir = dir ^ 2;
            }
            long tDetect = System.currentTimeMillis();
            // The last two arguments are height then width; the timing taken around the call is
            // only logged.
            STHumanAction humanAction = mSTMobileHumanActionNative.humanActionDetect(detectData,
                    3, mHumanActionDetectConfig, dir,
                    detectDataHeight, detectDataWidth);

            LogUtils.i(TAG, "human action detect cost time: %d", System.currentTimeMillis() - tDetect);

            // isFullscreen is always true here; the rotated and mirrored result is what gets
            // published.
            humanAction = processHumanActionResult(humanAction, isFrontCamera,mOrientation, true, detectDataWidth, detectDataHeight);
            mHumanAction = humanAction;
            // Count and points are published together under the lock that onDrawFrame uses; at
            // most 5 faces are copied because the arrays hold 5.
            synchronized (mFaceDetectResult) {
                mDetectedFaceCount = 0;
                if (mHumanAction == null || mHumanAction.faces == null || mHumanAction.faces.length < 1) {
                } else {
                    int faceNumber = mHumanAction.faces.length;
                    if (faceNumber > 5) {
                        faceNumber = 5;
                    }
                    mDetectedFaceCount = faceNumber;
                    for (int i = 0; i < faceNumber; i++) {
                        STPoint[] points = mHumanAction.faces[i].face106.getPointsArray();
                        for (int j = 0; j < 106; j++) {
                            // Maps pixels to GL normalized coordinates, x from 0..width to -1..1
                            // and y flipped so the top row is +1; e.g. width 720 and x=540 gives
                            // 0.75*2-1 = 0.5, and y=0 gives 1.
                            float x = points[j].getX() / detectDataWidth;
                            float y = points[j].getY() / detectDataHeight;
                            mFaceDetectResult[i].facePoints[j].x = 2.0f * x - 1.0f;
                            mFaceDetectResult[i].facePoints[j].y = -y * 2.0f + 1.0f;
                        }
                    }
                }
            }
        }
    }

    /**
     * Orientation 90 uses rotation code 1 and 270 uses code 3; the front camera is also mirrored
     * across the image width. Other orientations return the result unchanged, and null input
     * returns null.
     */
    private STHumanAction processHumanActionResult(STHumanAction humanAction, boolean isFrontCamera,
                                                   int cameraOrientation, boolean isFullscreen, int imageWidth, int imageHeight) {
        if (humanAction == null) {
            return null;
        }
        // 前置摄像头图片旋转和镜像
        if (isFrontCamera && cameraOrientation == 90) {
            humanAction = STHumanAction.humanActionRotate(imageHeight, imageWidth, 1, isFullscreen, humanAction);
            humanAction = STHumanAction.humanActionMirror(imageWidth, humanAction);
        } else if (isFrontCamera && cameraOrientation == 270) {
            humanAction = STHumanAction.humanActionRotate(imageHeight, imageWidth, 3, isFullscreen, humanAction);
            humanAction = STHumanAction.humanActionMirror(imageWidth, humanAction);
        } else if (!isFrontCamera && cameraOrientation == 270) {
            // 后置摄像头图片旋转
            humanAction = STHumanAction.humanActionRotate(imageHeight, imageWidth, 3, isFullscreen, humanAction);
        } else if (!isFrontCamera && cameraOrientation == 90) {
            // 后置摄像头图片旋转
            humanAction = STHumanAction.humanActionRotate(imageHeight, imageWidth, 1, isFullscreen, humanAction);
        }

        return humanAction;
    }

    /**
     * Runs on the camera callback thread. The frame is copied and queued only when the detector is
     * ready, the handler exists and a face effect is on; otherwise the last published face points
     * stay in place.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mImageData == null || mImageData.length != mPreviewWidth * mPreviewHeight * 3 / 2) {
            mImageData = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
        }
        if (true == mIsCreateHumanActionHandleSucceeded && null != mProcessHandler && (
                true == mIsOpenBigEye ||
                        true ==  mIsOpenThinFace ||
                        true == mIsOpen2DSticker ||
                        true == mIsOpen3DSticker)) {
            synchronized (mImageData) {
                System.arraycopy(data, 0, mImageData, 0, data.length);
            }
            // Removing the pending request first keeps only the newest frame queued, so detection
            // drops frames rather than falling behind.
            mProcessHandler.removeMessages(MESSAGE_PROCESS_IMAGE);
            mProcessHandler.sendEmptyMessage(MESSAGE_PROCESS_IMAGE);
        }
    }

    /**
     * Runs on the GL thread at start and whenever the EGL context is recreated; clearing leftovers
     * first makes every texture and SurfaceTexture belong to the current context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        destroyGL();
        if (-1 == mInputTexture) {
            mInputTexture = OpenGLUtils.getExternalOESTextureID();
        }
        if (-1 == mOutputTexture) { // mix output texture
            mOutputTexture = OpenGlUtils.createTexture(mInputWidth, mInputHeight);
        }

        if (mSurfaceTexture == null) {
            // The camera should be pointed at this SurfaceTexture through getSurfaceTexture, which
            // returns null until this runs.
            mSurfaceTexture = new SurfaceTexture(mInputTexture);
        }

        // The listener does nothing; new camera frames are latched only by updateTexImage in
        // onDrawFrame.
        mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);

        if (mScreenRender == null) {
            mScreenRender = new ImageInputRender();
        }
        mScreenRender.init();

        if (mRecordFilterGroupManager == null) {
            mRecordFilterGroupManager = new RecordFilterGroupManager();
        }
        mRecordFilterGroupManager.init(mInputWidth, mInputHeight);

        if (null != mController) {
            mController.setDisplayRecordVideo();
            mController.onSurfaceCreated();
        }

        if (null == mCostarTextureProcessRender) {
            mCostarTextureProcessRender = new CostarTextureProcessRender();
            mCostarTextureProcessRender.initGLResource(mCostarInputWidth, mCostarInputHeight);
        }

        if (null == mEncoderTexture) {
            // Created over the output texture so its transform matrix can be sent to the
            // controller.
            mEncoderTexture = new SurfaceTexture(mOutputTexture);
        }

        mAccelerometer.start();
        SVLog.i(TAG, "onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (null != mController) {
            mController.onSurfaceChanged();
        }
        SVLog.i(TAG, "onSurfaceChanged width=" + width + " height=" + height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long timeStamp = 0;
        // Without a SurfaceTexture the timestamp stays 0 and the transform keeps its last value.
        if (null != mSurfaceTexture) {
            mSurfaceTexture.updateTexImage();
            if (null != mSurfaceTexture) {
                timeStamp = mSurfaceTexture.getTimestamp();
                mSurfaceTexture.getTransformMatrix(mMediaData.mTransform);
            }

        }

        mMediaData.mTextureId = mInputTexture;
        mMediaData.mOutputTexture = mOutputTexture;
        // SurfaceTexture timestamps are nanoseconds, so dividing by 1000000 gives milliseconds,
        // e.g. 33366000000 ns becomes 33366 ms.
        mMediaData.mTimestampMs = timeStamp / 1000000;
        mMediaData.mIsOESTexture = true;

        // Copies under the processing thread's lock, so each frame's filters see one complete
        // detection result even while detection is running.
        synchronized (mFaceDetectResult) {
            mMediaData.mCurrentFaceCount = mDetectedFaceCount;
            for (int i = 0; i < mMediaData.mCurrentFaceCount; i++) {
                for (int j = 0; j < 106; j++) {
                    mMediaData.mFaceDetectResult[i].facePoints[j].x = mFaceDetectResult[i].facePoints[j].x;
                    mMediaData.mFaceDetectResult[i].facePoints[j].y = mFaceDetectResult[i].facePoints[j].y;
                }
            }
        }

        // Filters the OES camera texture into mOutputTexture; needs onSurfaceCreated to have run,
        // since the manager is created there.
        mRecordFilterGroupManager.processData(mMediaData);


        // Draws the filtered output to the screen at the size last given to onSurfaceChanged.
        mScreenRender.onDrawFrame(mOutputTexture, mSurfaceWidth, mSurfaceHeight);

        // RGBA buffer for costar
        if (null != mCostarDataCallback) {
            // Renders the output down to 240x320 and reads it into the shared RGBA buffer; the
            // same buffer is refilled on every frame, so the callback has to use it before the
            // next draw.
            mCostarTextureProcessRender.onDrawToTexture(mOutputTexture, null, null,
                    mCostarRGBABuffer);
            mCostarDataCallback.onCostarData(mCostarRGBABuffer, mCostarInputWidth, mCostarInputHeight);
        }

        if (null != mController) {
            float[] videoTransforMatrix = new float[16];
            if (null != mEncoderTexture) {
                mEncoderTexture.getTransformMatrix(videoTransforMatrix);
            }
            // glFinish blocks until all GL commands, including rendering into mOutputTexture, have
            // completed before the controller receives the texture.
            GLES20.glFinish();
            mController.disponseCameraData(mOutputTexture,
                    videoTransforMatrix, timeStamp);
        }
        if (null != mController) {
            mController.onDrawFrame();
        }

    }
    /**
     * onFrameAvailable
     */
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Returns null before onSurfaceCreated and after destroyGL.
     */
    public SurfaceTexture getSurfaceTexture() {
        Log.d("SenseTime","mSurfaceTexture2 is "+ mSurfaceTexture);
        return this.mSurfaceTexture;
    }


    public void setCostarCallback(CostarDataCallback costarDataCallback) {
        mCostarDataCallback = costarDataCallback;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setCameraID(int cameraID) {
        mCameraID = cameraID;
    }

    /**
     * Queued onto the GL thread because the filter manager owns GL objects; if the manager does
     * not exist yet, the setting is dropped.
     */
    public void setBeautyFace(final float blur, final float white, final String lookupImagePath) {
        if(null != mGLSurfaceView) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.setBeautyFaceParam(blur, white, lookupImagePath);
                    }
                }
            });
        }
    }

    /**
     * Ignored completely until initHumanAction has succeeded. A range of 0 or less turns the
     * detection switch off while still passing the value on; e.g. 0.0 stops detection and 0.3
     * starts it.
     */
    public void setBigEye(final float range) {
        if (null != mGLSurfaceView && mIsCreateHumanActionHandleSucceeded) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mIsOpenBigEye = range <= 0.0f ? false : true;
                    if (null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.setBigEyeParam(range);
                    }
                }
            });
        }
    }

    /**
     * Follows the same rules as setBigEye, for the thin-face switch.
     */
    public void setThinFace(final float range) {
        if (null != mGLSurfaceView && mIsCreateHumanActionHandleSucceeded) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mIsOpenThinFace = range <= 0.0f ? false : true;
                    if (null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.setThinFaceParam(range);
                    }
                }
            });
        }
    }

    /**
     * Forwards both filters, their strengths and slideValue to the filter manager on the GL
     * thread; it does not need face detection, so it works before initHumanAction.
     */
    public void filterSwitch(final String filterNameA, final float strengthA, final String filterNameB, final float strengthB, final float slideValue) {
        if(null != mGLSurfaceView) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.filterSwitch(filterNameA, strengthA, filterNameB, strengthB, slideValue);
                    }
                }
            });
        }
    }

    /**
     * A null for either path turns the 2D sticker switch off, and two non-null paths turn it on;
     * the paths are forwarded either way.
     */
    public void setSticker2DFilter(final String jsonPath, final String rootPath) {
        if(null != mGLSurfaceView && mIsCreateHumanActionHandleSucceeded) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mIsOpen2DSticker = false;
                    if(null != jsonPath && null != rootPath) {
                        mIsOpen2DSticker = true;
                    }
                    if(null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.setSticker2DFilter(jsonPath, rootPath);
                    }
                }
            });
        }
    }

    /**
     * Follows the same rules as setSticker2DFilter, for the 3D sticker switch.
     */
    public void setSticker3DFilter(final String jsonPath, final String rootPath) {
        if(null != mGLSurfaceView && mIsCreateHumanActionHandleSucceeded) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mIsOpen3DSticker = false;
                    if(null != jsonPath && null != rootPath) {
                        mIsOpen3DSticker = true;
                    }
                    if(null != mRecordFilterGroupManager) {
                        mRecordFilterGroupManager.setSticker3DFilter(jsonPath, rootPath);
                    }
                }
            });
        }
    }
}
