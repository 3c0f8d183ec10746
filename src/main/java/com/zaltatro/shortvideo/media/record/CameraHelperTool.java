/*
 * Static helpers around the legacy android.hardware.Camera API. They find camera ids by facing
 * direction, open cameras, and compute the preview rotation for the current display rotation. They
 * also turn a touch point on the preview surface into a focus and metering area in camera driver
 * coordinates. No state is kept between calls.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;

public class CameraHelperTool {
	static final String TAG = CameraHelperTool.class.getSimpleName();
	/**
	 * Returned by getCameraId when no camera has the requested facing.
	 */
	static final int NO_CAMERA_ID = -1;

	public static int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}
	public static Camera openCamera(int id) {
		return Camera.open(id);
	}
	public static Camera openDefaultCamera() {
		return Camera.open();
	}
	public static Camera openFrontCamera() {
		return Camera.open(getFrontCamera());
	}
	public static Camera openBackCamera() {
		return Camera.open(getBackCamera());
	}
	public static int getFrontCamera() {
		return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	public static int getBackCamera() {
		return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
	}
	
	/**
	 * Falls back to the front-facing camera when no back-facing camera is found.
	 */
	public static int getCameraID(){
		// Can still return NO_CAMERA_ID when the device has neither a back nor a front camera.
		int mCameraId = getBackCamera();
		if(NO_CAMERA_ID == mCameraId){
			mCameraId = getFrontCamera();
		}
		return mCameraId;
	}
	
	public static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		Camera.getCameraInfo(cameraId, cameraInfo);
	}
	public static void setCameraDisplayOrientation(Activity activity,
			int cameraId, Camera mCamera) {
		int result = getCameraDisplayOrientation(activity, cameraId);
		mCamera.setDisplayOrientation(result);
	}
	
	/**
	 * Returns the degrees that the preview should be rotated
	 */
	public static int getCameraDisplayOrientation(Activity activity,
			int cameraId) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		// Any rotation value outside the four constants leaves degrees at 0.
		switch (rotation) {
	   	 	case Surface.ROTATION_0: degrees = 0; break;
	   	 	case Surface.ROTATION_90: degrees = 90; break;
	   	 	case Surface.ROTATION_180: degrees = 180; break;
	   	 	case Surface.ROTATION_270: degrees = 270; break;
	 	}
		Camera.CameraInfo info = new Camera.CameraInfo();
		getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera is mirrored, so display rotation adds and the sum is then negated.
			// For example, sensor 270 and display 0 give (360-(270+0)%360)%360 = 90.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// For a back camera the display rotation is subtracted, with 360 added to keep the
			// value non-negative; sensor 90 and display 90 give (90-90+360)%360 = 0.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * get CameraId through Camera.CameraInfo.CAMERA_FACING_FRONT or Camera.CameraInfo.CAMERA_FACING_BACK
	 */
	private static int getCameraId(int facing) {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Returns the first index whose facing matches, so when several cameras face the same way
		// the lowest id wins.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) {
				return i;
			}
		}
		return NO_CAMERA_ID;
	}
	
	public static ArrayList<Camera.Area> getFocusAndMeteringAreas(
			float xPos, float yPos,
			int surfaceWidth, int surfaceHeight,
			int cameraFacing, int focusRectSize) {
		// The sensor is taken to sit 90 degrees from the preview, whatever the camera reports.
		int camera_rotation = 90;
		
		Matrix camera_to_preview_matrix = new Matrix();
		Matrix preview_to_camera_matrix = new Matrix();
		float mapped_pos[] = {
			xPos,
            yPos
		};
		
		camera_to_preview_matrix.reset();
        // need mirror for front camera
        boolean mirror = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The forward matrix mirrors for a front camera, rotates, scales the 2000-unit driver
        // range to the surface and moves the origin to the surface center; its inverse maps a
        // touch back to driver coordinates.
        camera_to_preview_matrix.setScale(mirror ? -1 : 1, 1);
        camera_to_preview_matrix.postRotate(camera_rotation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        camera_to_preview_matrix.postScale(surfaceWidth / 2000f, surfaceHeight / 2000f);
        camera_to_preview_matrix.postTranslate(surfaceWidth / 2f, surfaceHeight / 2f);
        // Inversion fails, and null is returned, when the matrix is singular, for example when
        // surfaceWidth or surfaceHeight is 0.
        if (!camera_to_preview_matrix.invert(preview_to_camera_matrix)) {
            Log.e(TAG, "camera_to_preview_matrix.invert failed");
            return null;
        }
		preview_to_camera_matrix.mapPoints(mapped_pos);
		float focus_x = mapped_pos[0];
		float focus_y = mapped_pos[1];

		Rect rect = new Rect();
		// 	Area object specifies a rectangle within the field of view of the
		// 	camera (-1000 to 1000 corresponds to min coordinate to max coordinate)
		rect.left = (int)focus_x - focusRectSize;
		rect.right = (int)focus_x + focusRectSize;
		rect.top = (int)focus_y - focusRectSize;
		rect.bottom = (int)focus_y + focusRectSize;
		// Near an edge the square is shifted, not shrunk, so its side stays 2*focusRectSize. For a
		// back camera on a 1080x1920 surface, a touch at (0,0) maps to (-1000,1000); with
		// focusRectSize 100 the rect becomes left -1000, right -800, top 800, bottom 1000.
		if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 2*focusRectSize;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 2*focusRectSize;
        }
		if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 2*focusRectSize;
		} else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 2*focusRectSize;
        }
		ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
		// The single area carries weight 1000.
		areas.add(new Camera.Area(rect, 1000));
		return areas;
	}
}
