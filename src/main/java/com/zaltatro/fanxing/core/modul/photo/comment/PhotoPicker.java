/*
 * Turns activity results for request codes 11, 12 and 16 into one PhotoPickListener callback. The
 * owning Activity must forward onActivityResult here. handlePickedImage then picks a path from the
 * reported byte size and longest side: small images are delivered as a Uri, and larger ones are
 * decoded into a Bitmap.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.widget.crop.CropImageManager;
import com.zaltatro.fanxing.core.widget.crop.ImageCollection;
import com.zaltatro.fanxing.core.widget.crop.ImageItem;

import java.io.File;

public class PhotoPicker {

	private Activity activity;
	private PhotoPickListener listener;
	private Dialog dialog;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
	}
	
	public void setListener(PhotoPickListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the same field as setListener; whichever call comes last wins.
	 */
	public void setPhotoPickListener(PhotoPickListener listener) {
		this.listener = listener;
	}

	/** The screen is closing: drop the dialog and the listener. */
	public void release() {
		dismissDialog();
		listener = null;
	}
	
	public void dismissDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			// Code 11 needs RESULT_OK and a data Intent.
			if (resultCode != Activity.RESULT_OK || data == null) break;
			handlePickedImage(data.getData(), data.getLongExtra("key_select_size", 0), 
					data.getIntExtra("key_select_max_side", 0));
			break;

		case 12:
			if (resultCode != Activity.RESULT_OK) break;
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			}
			// When the result carries no Uri, the fixed temp image file is used. Size and side are
			// passed as 0, so this path always delivers a Uri.
			if (uri == null) {
				uri = Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH));
			}
			handlePickedImage(uri, 0, 0);
			break;
		}
		
		// 图片选择器回调
		if(requestCode == 16){
			if(resultCode == 19){
				handlePickedImage(data.getData(), data.getLongExtra("key_select_size", 0), 
						data.getIntExtra("key_select_max_side", 0));
			}else if(resultCode == 18){
				String path = data.getStringExtra("EXTRA_SELECTION_PATH");
				handlePickedImage(Uri.fromFile(new File(path)), data.getLongExtra("key_select_size", 0), 
						data.getIntExtra("key_select_max_side", 0));
			}
		}
		
	}
	
	/**
	 * 2 << 20 is 2,097,152 bytes.
	 */
	private final static int SIZE_2MB = 2 << 20;
	private final static int SIZE_2MB_FOR_SIDE = 2048;

	private void handlePickedImage(Uri uri, long total_size, int max_side_size){
		
		// Example: 1,500,000 bytes with a 1920 side gives a Uri, while 3,000,000 bytes or a 4000
		// side gives a Bitmap.
		if(total_size < SIZE_2MB
				&& max_side_size <= SIZE_2MB_FOR_SIDE){
			
			if(listener != null){
				listener.onPhotoPicked(null, uri);
			}
		}else{
			
			ContentResolver mContentResolver = activity.getContentResolver();
			ImageCollection mAllImages = CropImageManager.makeImageList(mContentResolver, uri, 1);
			
			ImageItem mImage = mAllImages.getImageForUri(uri);
			Bitmap mBitmap = null;
			if(mImage != null){
				// Tries the item's own bitmap first, then falls back to decoding the file at its
				// data path.
				mBitmap = mImage.getBitmap(true);
				if(mBitmap == null) {
					mBitmap = BitmapUtil.decodeFile(new File(mImage.getDataPath()), 800, 800);
				}
			}
			if(listener != null){
				// If no image item matches the Uri, the listener gets a null Bitmap and a null
				// Uri.
				listener.onPhotoPicked(mBitmap, null);
			}
		}
	}
	
	/**
	 * Receives either a Uri with a null Bitmap (small image) or a Bitmap with a null Uri.
	 */
	public interface PhotoPickListener {
		void onPhotoPicked(Bitmap bitmap, Uri uri);
	}
	
}
