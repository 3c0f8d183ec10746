/*
 * Implements every loading callback (started, failed, complete, cancelled) as a no-op. A caller
 * can subclass it and override only the events it needs instead of all four.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.FailReason;

/**
 * Simple implementation of {@link ImageLoadingListener}. Empty realization.
 * 
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
