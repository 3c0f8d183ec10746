/*
 * Launches the camera to capture a user image into a file, and builds the intent and options for
 * the in-app crop screen. openCamera writes the photo to a fixed temp path or to a path the caller
 * gives. It records that a camera capture is in progress and starts the camera with request code
 * 12 when the image should be cropped, or 15 otherwise, so the calling activity must tell those
 * codes apart in its result. CropOptions carries the crop settings through intents and parcels.
 * defaultCropOptions gives a square crop sized from a dimension resource.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.modul.crop.CropImageActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUriUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;

import java.io.File;

public class TakingUserImageUtil {

    /**
     * Every capture without its own path reuses this file, so each one overwrites the previous
     * image.
     */
    public static final String TEMP_IMAGE_PATH = ServiceConfig.userImagesDir + "user_image_tmp.jpg";

    public static String buildImagePath() {
        // A timestamp-based name gives a new file per call, though two calls in the same
        // millisecond produce the same path.
        return ServiceConfig.userImagesDir + System.currentTimeMillis() + ".jpg";
    }

    public static void openCamera(Activity activity, boolean isCrop) {
        openCamera(activity, isCrop, false);
    }
	
    public static void openCamera(Activity activity, boolean isCrop, boolean isFront) {
    	openCamera(activity, isCrop, isFront, null);
    }
    
    public static void openCamera(Activity activity, boolean isCrop, boolean isFront, String saveFilePath) {
    	// A null or empty saveFilePath falls back to TEMP_IMAGE_PATH.
    	String pathName = TEMP_IMAGE_PATH;
    	if(!TextUtils.isEmpty(saveFilePath)) {
    		pathName = saveFilePath;
    	}
    	FileUtils2.prepareFile(pathName, 1);
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera app writes the full image to this URI instead of returning
        // it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(AppGlobal.getContext(), new File(pathName)));
        // Camera-facing hint: 1 asks for the front camera, 0 for the back.
        intent.putExtra("android.intent.extras.CAMERA_FACING", (isFront ? 1 : 0));
        // The flag is set and the camera started only when some activity can handle the capture
        // intent; otherwise the user sees a toast.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
        	setCameraFlag(activity, true);
        	activity.startActivityForResult(intent, isCrop ? 12 : 15);
        } else {
        	com.zaltatro.fanxing.core.common.utils.ToastUtils2.makeTextToastWithDuration(activity,"当前设备不支持该操作", Toast.LENGTH_SHORT);
        }
    }

    public static void setCameraFlag(Context context, boolean isFlag) {
        // Stored through SpUtils under a fixed key. isCameraFlag reads it back and defaults to
        // false when it was never set.
        SpUtils.put(context, "TakingUserImageUtil_is_camera", Boolean.valueOf(isFlag));
    }

    public static boolean isCameraFlag(Context context) {
        return ((Boolean) SpUtils.get(context, "TakingUserImageUtil_is_camera", Boolean.valueOf(false))).booleanValue();
    }
    
    public static Intent createCropIntent(Activity activity, CropOptions cropOptions){
    	// Copies every CropOptions field into extras for CropImageActivity. defaultCropOptions
    	// never sets freeCrop, so it stays false there.
    	Intent i = new Intent(activity, CropImageActivity.class);
    	i.putExtra("aspectX", cropOptions.aspectX);
        i.putExtra("aspectY", cropOptions.aspectY);
        i.putExtra("outputX", cropOptions.outputX);
        i.putExtra("outputY", cropOptions.outputY);
        i.putExtra("scale", cropOptions.scale);
        i.putExtra("setWallpaper", cropOptions.setWallpaper);
        i.putExtra("noFaceDetection", cropOptions.noFaceDetection);
        i.putExtra("freeCrop", cropOptions.freeCrop);
        return i;
    }
    
    public static CropOptions defaultCropOptions(Context context) {
    	CropOptions cropOptions = new CropOptions();
        // getDimension returns pixels for the current display. Truncated to int, the same value
        // becomes both output width and height for the 1:1 crop.
        int size = (int)context.getResources().getDimension(R.dimen.fx_user_image_size);
        cropOptions.aspectX = 1;
        cropOptions.aspectY = 1;
        cropOptions.outputX = size;
        cropOptions.outputY = size;
        cropOptions.scale = true;
        cropOptions.setWallpaper = false;
        cropOptions.noFaceDetection = true;
        return cropOptions;
    }
    
    public static class CropOptions implements Parcelable {
		public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
        public boolean scale;
        public boolean setWallpaper;
        public boolean noFaceDetection;
        public boolean freeCrop;
        
        public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
			public CropOptions createFromParcel(Parcel parcel) {
				return new CropOptions(parcel);
			}
			public CropOptions[] newArray(int size) {
				return new CropOptions[size];
			}
		};
		
		public CropOptions() {
                }

		/**
		 * Reads fields in exactly the order writeToParcel writes them: four ints, then four
		 * booleans stored as bytes. Any change to one method needs the same change in the other.
		 */
		protected CropOptions(Parcel parcel) {
			aspectX = parcel.readInt();
			aspectY = parcel.readInt();
			outputX = parcel.readInt();
			outputY = parcel.readInt();
			scale = parcel.readByte() != 0;
			setWallpaper = parcel.readByte() != 0;
			noFaceDetection = parcel.readByte() != 0;
			freeCrop = parcel.readByte() != 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(aspectX);
			dest.writeInt(aspectY);
			dest.writeInt(outputX);
			dest.writeInt(outputY);
			dest.writeByte((byte) (scale ? 1 : 0));
			dest.writeByte((byte) (setWallpaper ? 1 : 0));
			dest.writeByte((byte) (noFaceDetection ? 1 : 0));
			dest.writeByte((byte) (freeCrop ? 1 : 0));
		}

		
    }
}
