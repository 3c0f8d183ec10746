package com.zaltatro.shortvideo.common.imageloader.uil.core.display;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.LoadedFrom;
import com.zaltatro.shortvideo.common.imageloader.uil.core.aware.ImageAware;

/**
 * Just displays {@link android.graphics.Bitmap} which are incoming to {@link ImageAware image aware object}
 *
 */
public final class SimpleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {		
		// The boolean returned by setBitmap is ignored, so a bitmap the aware object refuses goes
		// unreported here.
		imageAware.setBitmap(bitmap);
	}

}
