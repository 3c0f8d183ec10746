package com.zaltatro.shortvideo.common.imageloader.uil.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ViewScaleType;

/**
 * Wrapper for plain image URI without a view.
 * 
 */
public class NonViewAware implements ImageAware {

	protected final String imageUri;
	protected final ImageSize imageSize;
	protected final ViewScaleType scaleType;

	/**
	 * Constructor
	 * 
	 * @param imageSize {@link ImageSize Image size} reported for the image; must not be null
	 * @param scaleType {@link ViewScaleType Scale type} reported for the image; must not be null
	 */
	public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
		// Size and scale type are required because the getters return them without checks; the URI
		// may be null.
		if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
		if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

		this.imageUri = imageUri;
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return imageSize.getWidth();
	}

	@Override
	public int getHeight() {
		return imageSize.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public View getWrappedView() {
		return null;
	}

	@Override
	public boolean isCollected() {
		// There is no view to lose, so this wrapper is never reported as collected.
		return false;
	}

	@Override
	public int getId() {
		// Identity hash, so two wrappers for the same URI never share an id.
		return super.hashCode();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean setDrawable(Drawable drawable) {
		// Nothing is displayed; returning true makes the image count as set.
		return true;
	}

	@Override
	public boolean setBitmap(Bitmap bitmap) {
		return true;
	}
}
