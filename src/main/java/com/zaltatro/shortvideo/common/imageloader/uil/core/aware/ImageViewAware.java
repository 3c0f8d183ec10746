/*
 * Adapts an ImageView to the view-wrapper base so the loader can size a target and put a bitmap or
 * drawable into it. Width and height first come from the base measurement. When that gives zero or
 * less, the ImageView's own max-width and max-height fields are read by reflection instead. The
 * scale type is taken from the ImageView while it is still reachable, and from the base otherwise.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.imageloader.uil.util.ImageLoaderLog;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ViewScaleType;

import java.lang.reflect.Field;

public class ImageViewAware extends ViewAware {
	@Override
	public View getWrappedView() {
		return getImageView();
	}

	/**
	 * Constructor.
	 *
	 * @param imageView {@link ImageView ImageView} to work with
	 */
	public ImageViewAware(ImageView imageView) {
		super(imageView);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A result of zero or below, such as an unmeasured view whose layout width is the negative
		// WRAP_CONTENT constant, falls back to the max width. If that is also unusable, 0 is
		// returned.
		if (width <= 0) {
			ImageView imageView = (ImageView) viewReference.get();
			if (imageView != null) {
				width = getFieldValue(imageView, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			ImageView imageView = (ImageView) viewReference.get();
			if (imageView != null) {
				height = getFieldValue(imageView, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = (ImageView) viewReference.get();
		return imageView != null ? ViewScaleType.fromImageView(imageView) : super.getScaleType();
	}

	public ImageView getImageView() {
		return (ImageView) super.getWrappedView();
	}

	@Override
	protected void setDrawableToView(Drawable drawable, View view) {
		((ImageView) view).setImageDrawable(drawable);
		// An AnimationDrawable does not animate until start() is called, so it is started right
		// after being set.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	protected void setBitmapToView(Bitmap bitmap, View view) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	// Reads a private int field of ImageView via reflection; returns 0 if unset or unavailable
	private static int getFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Only values strictly between 0 and Integer.MAX_VALUE are kept, so a zero or
			// Integer.MAX_VALUE maximum yields 0, meaning no usable size.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			// Any reflection failure, such as a missing field or denied access, is logged and
			// leaves the result at 0.
			ImageLoaderLog.e(e);
		}
		return value;
	}

}
