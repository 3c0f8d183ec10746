package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.util.List;

/**
 * The recorder's camera (android.hardware.Camera): opens the front or back camera, feeds its
 * preview into the effect renderer's SurfaceTexture and its preview frames to face detection,
 * and handles switching, focus and zoom.
 */
public class RecordCameraWrapper {
    private static final String TAG = RecordCameraWrapper.class.getSimpleName();
    private static final int FOCUS_AREA_SIZE = 100;
    private static final int PREVIEW_RETRY_MS = 50;
    private static final int PREVIEW_MAX_RETRIES = 100;

    private final Activity mActivity;
    private final RecordEffectWrapper mEffectWrapper;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private int mCameraId = -1;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mRequestWidth = 1280;
    private int mRequestHeight = 720;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private boolean mPreviewing = false;
    private int mPreviewRetries = 0;

    public RecordCameraWrapper(Activity activity, RecordEffectWrapper effectWrapper) {
        mActivity = activity;
        mEffectWrapper = effectWrapper;
        if (CameraHelperTool.getFrontCamera() == CameraHelperTool.NO_CAMERA_ID) {
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    /** Camera.CameraInfo.CAMERA_FACING_FRONT or _BACK. */
    public int getCameraFacing() {
        return mCameraFacing;
    }

    /**
     * Opens the camera facing the current way with the preview size closest to width x height.
     */
    public boolean open(int width, int height) {
        release();
        mRequestWidth = width;
        mRequestHeight = height;
        int id = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraHelperTool.getFrontCamera()
                : CameraHelperTool.getBackCamera();
        if (id == CameraHelperTool.NO_CAMERA_ID) {
            id = CameraHelperTool.getCameraID();
        }
        try {
            mCamera = CameraHelperTool.openCamera(id);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "open camera " + id + " failed: " + e.getMessage());
            mCamera = null;
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        mCameraId = id;
        Camera.CameraInfo info = new Camera.CameraInfo();
        CameraHelperTool.getCameraInfo(id, info);
        mCameraFacing = info.facing;
        try {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = chooseSize(params.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(params);
            Camera.Size preview = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = preview.width;
            mPreviewHeight = preview.height;
        } catch (RuntimeException e) {
            SVLog.e(TAG, "camera parameters failed: " + e.getMessage());
            release();
            return false;
        }
        if (mEffectWrapper != null) {
            mEffectWrapper.setPreviewDataSize(mPreviewWidth, mPreviewHeight);
            mEffectWrapper.setCameraID(mCameraFacing);
            mEffectWrapper.setOrientation(info.orientation);
        }
        return true;
    }

    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long score = Math.abs((long) s.width * s.height - (long) width * height)
                    + Math.abs(s.width * height - s.height * width);
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    /** Starts the preview into the renderer's texture (waits for it if the GL view is not ready yet). */
    public void startPreview() {
        if (mCamera == null) {
            return;
        }
        SurfaceTexture texture = mEffectWrapper == null ? null : mEffectWrapper.getSurfaceTexture();
        if (texture == null) {
            if (mPreviewRetries++ < PREVIEW_MAX_RETRIES) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPreview();
                    }
                }, PREVIEW_RETRY_MS);
            } else {
                SVLog.e(TAG, "no preview texture, preview not started");
            }
            return;
        }
        mPreviewRetries = 0;
        try {
            mCamera.setPreviewTexture(texture);
            PreviewRender render = mEffectWrapper.getRender();
            if (render != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
                int bufferSize = mPreviewWidth * mPreviewHeight * 3 / 2;
                mCamera.addCallbackBuffer(new byte[bufferSize]);
                mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        PreviewRender r = mEffectWrapper.getRender();
                        if (r != null) {
                            r.onPreviewFrame(data, camera);
                        }
                        camera.addCallbackBuffer(data);
                    }
                });
            }
            mCamera.startPreview();
            mPreviewing = true;
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    public void stopPreview() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                SVLog.e(TAG, "stopPreview failed: " + e.getMessage());
            }
        }
        mPreviewing = false;
    }

    /** Turns to the other camera and restarts the preview. */
    public void switchCamera() {
        boolean wasPreviewing = mPreviewing;
        mCameraFacing = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (open(mRequestWidth, mRequestHeight) && wasPreviewing) {
            startPreview();
        }
    }

    /**
     * Focuses (and meters) on the tapped point of a surface of surfaceWidth x surfaceHeight.
     */
    public void setCameraFocus(PointF point, int surfaceWidth, int surfaceHeight) {
        if (mCamera == null || point == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Area> areas = CameraHelperTool.getFocusAndMeteringAreas(point.x, point.y,
                    surfaceWidth, surfaceHeight, mCameraFacing, FOCUS_AREA_SIZE);
            if (areas == null) {
                return;
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(params);
                mCamera.autoFocus(null);
            } else {
                mCamera.setParameters(params);
            }
        } catch (RuntimeException e) {
            SVLog.e(TAG, "setCameraFocus failed: " + e.getMessage());
        }
    }

    /**
     * Sets the zoom to zoom (0..1) of the range, the range being limited to maxZoom steps.
     */
    public void setCameraZoom(int maxZoom, float zoom) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (!params.isZoomSupported()) {
                return;
            }
            int max = maxZoom > 0 ? Math.min(maxZoom, params.getMaxZoom()) : params.getMaxZoom();
            int value = Math.round(Math.max(0f, Math.min(1f, zoom)) * max);
            params.setZoom(value);
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "setCameraZoom failed: " + e.getMessage());
        }
    }

    /** The current zoom as a fraction (0..1) of the camera's range. */
    public float getCameraZoom() {
        if (mCamera == null) {
            return 0f;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (!params.isZoomSupported() || params.getMaxZoom() <= 0) {
                return 0f;
            }
            return (float) params.getZoom() / params.getMaxZoom();
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public void release() {
        stopPreview();
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (RuntimeException ignored) {
            }
            mCamera = null;
        }
    }
}
