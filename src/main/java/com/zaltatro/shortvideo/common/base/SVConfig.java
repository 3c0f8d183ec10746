package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.hardware.camera2.CameraManager;

/**
 * Device facts the recorder needs.
 */
public final class SVConfig {

    private static int cameraCount = -1;

    private SVConfig() {
    }

    /**
     * Number of cameras on the device (0 when unknown).
     */
    @SuppressWarnings("deprecation")
    public static synchronized int getCameraCount() {
        if (cameraCount < 0) {
            int count = 0;
            Context context = AppGlobal.getApplication();
            try {
                if (context != null) {
                    CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    if (cm != null) {
                        count = cm.getCameraIdList().length;
                    }
                } else {
                    count = android.hardware.Camera.getNumberOfCameras();
                }
            } catch (Exception e) {
                count = 0;
            }
            cameraCount = count;
        }
        return cameraCount;
    }
}
