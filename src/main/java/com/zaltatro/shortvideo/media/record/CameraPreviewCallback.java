/*
 * Converts NV21 camera preview frames into ARGB images, rotated by 90 or 270 degrees and scaled to
 * the output size, on a dedicated handler thread, and notifies Observable observers when each
 * image is ready. onPreviewFrame() copies a frame into a shared buffer under mNv21Lock and posts a
 * scale message. The handler thread snapshots that buffer, runs the YUV conversions, and publishes
 * the result into mScaleBuffer under mScaleLock, where getScaleData() reads it. setInputSize() and
 * setOutputSize() allocate the buffers the conversion uses, and quit() stops the thread.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.YuvUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Observable;

public class CameraPreviewCallback extends Observable {

    public static final String TAG = CameraPreviewCallback.class.getSimpleName();

    private boolean mFlipHorizontal;

    private Object mNv21Lock = null;
    private ByteBuffer mNv21Data;
    private ByteBuffer mTmpBuffer;

    /**
     * Intermediate buffers for the converted and rotated frame, each sized width*height*3/2 bytes,
     * for example 1382400 bytes for 1280x720 input.
     */
    private byte[] mI420Array;
    byte[] mRotateArray;

    byte[] mScaleArray;

    private ByteBuffer mScaleBuffer;
    private Object mScaleLock;
    private ScaleHandler mScaleHandler;

    private int mInputWidth;
    private int mInputHeight;
    private int mOutputWidth;
    private int mOutputHeight;

    public CameraPreviewCallback() {
        mNv21Lock = new Object();
        mScaleLock = new Object();
        HandlerThread scaleThread = new HandlerThread("ScaleThread");
        scaleThread.start();
        mScaleHandler = new ScaleHandler(this, scaleThread.getLooper());
    }

    public byte[] getScaleData() {
        synchronized (mScaleLock) {
            if (mScaleBuffer == null) {
                return null;
            }
            mScaleBuffer.position(0);
            // The backing array itself is returned, not a copy, and the next published frame
            // writes into that same array.
            return mScaleBuffer.array();
        }
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = height;
        mOutputHeight = width;
        // 宽高需要调转

        mScaleBuffer = ByteBuffer.allocate(mOutputWidth * mOutputHeight * 4)
                .order(ByteOrder.nativeOrder());

        // Both output buffers hold four bytes per pixel, so a 720x1280 output needs 3686400 bytes
        // each.
        mScaleArray = new byte[mOutputWidth * mOutputHeight * 4];
        Log.d("SenseTime", "MVCameraRender setOutputSize " + width + "  " + height);

    }

    public void setInputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;


        synchronized (mNv21Lock) {
            mNv21Data = ByteBuffer.allocate(mInputWidth * mInputHeight * 3 / 2)
                    .order(ByteOrder.nativeOrder());
        }

        // The rotate buffer only ever grows, while the NV21 and I420 buffers are reallocated on
        // every call.
        if (mRotateArray == null || mRotateArray.length < mInputWidth * mInputHeight * 3 / 2) {
            mRotateArray = new byte[mInputWidth * mInputHeight * 3 / 2];
        }

        mI420Array = new byte[mInputWidth * mInputHeight * 3 / 2];
    }

    public void onPreviewFrame(byte[] data) {
        synchronized (mNv21Lock) {
            // A frame larger than the buffer set by setInputSize() is dropped with an error log.
            if (mNv21Data == null
                    || mNv21Data.capacity() < data.length) {
                SVLog.e(TAG, " onPreviewFrame error!!!");
                return;
            }

            System.arraycopy(data, 0, mNv21Data.array(), 0, data.length);
            // Removing any pending message first means a burst of frames triggers one conversion
            // of the newest data rather than a backlog.
            mScaleHandler.removeMessages(ScaleHandler.MSG_SCALE);
            mScaleHandler.sendEmptyMessage(ScaleHandler.MSG_SCALE);
        }
    }

    private void handlePreviewData() {
        synchronized (mNv21Lock) {
            if (mNv21Data == null) {
                SVLog.i(TAG,
                        "handlePreviewData but mNv21Data is release!!!");
                return;
            }
            // The frame is copied to mTmpBuffer under the lock so the slow conversion runs after
            // the lock is released, letting new frames keep arriving.
            if (mTmpBuffer == null || mTmpBuffer.capacity() != mNv21Data.capacity()) {
                mTmpBuffer = ByteBuffer.allocate(mNv21Data.capacity())
                        .order(ByteOrder.nativeOrder());
            }
            System.arraycopy(mNv21Data.array(), 0, mTmpBuffer.array(), 0, mNv21Data.capacity());
        }
        // A mirrored setting rotates by 270 instead of 90.
        int degree = mFlipHorizontal ? 270 : 90;

        YuvUtils.nv21ToI420(mTmpBuffer.array(), mI420Array, mInputWidth, mInputHeight);
        YuvUtils.rotateI420(mI420Array, mRotateArray, mInputWidth, mInputHeight, degree);
        // The quarter-turn rotation swaps width and height, which is why the scale step receives
        // mInputHeight and mInputWidth as the source size.
        YuvUtils.i420TOARGBScale(mRotateArray, mScaleArray, mInputHeight, mInputWidth, mOutputWidth, mOutputHeight);

        synchronized (mScaleLock) {
            mScaleBuffer.clear();
            mScaleBuffer.put(mScaleArray);
        }

        // Observers are notified on the scale thread, after mScaleLock is released.
        setChanged();
        notifyObservers();
    }

    public void setRotation(boolean flipHorizontal) {
        mFlipHorizontal = flipHorizontal;
    }

    public boolean isMirror() {
        return mFlipHorizontal;
    }

    public void quit() {
        if (mScaleHandler != null) {
            try {
                // Quitting the looper ends the scale thread and drops any scale message still
                // pending.
                mScaleHandler.getLooper().quit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static class ScaleHandler extends Handler {
        public static final int MSG_SCALE = 1;

        /**
         * The weak reference keeps the handler thread from holding the callback alive; once the
         * callback is collected, messages are ignored.
         */
        private final WeakReference<CameraPreviewCallback> mWeakWrapper;

        public ScaleHandler(CameraPreviewCallback preview, Looper looper) {
            super(looper);
            mWeakWrapper = new WeakReference<CameraPreviewCallback>(preview);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewCallback preview = mWeakWrapper.get();
            if (preview != null) {
                int what = msg.what;
                switch (what) {
                    case MSG_SCALE:
                        preview.handlePreviewData();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}
