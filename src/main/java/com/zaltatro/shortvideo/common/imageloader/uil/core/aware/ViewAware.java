package com.zaltatro.shortvideo.common.imageloader.uil.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.imageloader.uil.util.ImageLoaderLog;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Wrapper for Android {@link android.view.View View}. Keeps weak reference of View to prevent memory leaks.
 * 
 */
public abstract class ViewAware implements ImageAware {

	/**
	 * Weak so a pending load never keeps the View alive; every read must handle get() returning
	 * null.
	 */
	protected Reference<View> viewReference;
	protected boolean checkActualViewSize;

	/**
	 * Constructor<br />
	 * <b>NOTE:</b> View is considered to be <b>collected</b> by GC if {@link WeakReference#get()} returns <b>null</b>. Don't pass anonymous
	 * {@link android.view.View View} object here.
	 * 
	 * @param view {@link android.view.View View} to work with
	 */
	public ViewAware(View view) {
		this(view, true);
	}

	/**
	 * Constructor<br />
	 * <b>NOTE:</b> View is considered to be <b>collected</b> by GC if {@link WeakReference#get()} returns <b>null</b>. Don't pass anonymous
	 * {@link android.view.View View} object here.
	 * 
	 * @param view               {@link android.view.View View} to work with
	 * @param checkActualViewSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will
	 *                            check actual View's size if needed
	 */
	public ViewAware(View view, boolean checkActualViewSize) {
		// Null is rejected up front, so later a null referent can only mean the View was
		// collected.
		if (view == null) throw new IllegalArgumentException("view must not be null");

		this.viewReference = new WeakReference<View>(view);
		this.checkActualViewSize = checkActualViewSize;
	}

	@Override
	public int getWidth() {
		View view = viewReference.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			int width = 0;
			// Measured size is read only when enabled and the layout does not wrap content; before
			// layout it is 0, so the fallback below applies.
			if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = view.getWidth(); // Get actual image width
			}
			// The layout value can itself be negative (MATCH_PARENT is -1, WRAP_CONTENT is -2), so
			// callers may still get a value of 0 or less.
			if (width <= 0 && params != null) width = params.width; // Get layout width parameter
			return width;
		} else {
			return 0;
		}
	}

	@Override
	public int getHeight() {
		View view = viewReference.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			int height = 0;
			if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = view.getHeight(); // Get actual image height
			}
			if (height <= 0 && params != null) height = params.height; // Get layout height parameter
			return height;
		} else {
			return 0;
		}
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		return viewReference.get();
	}

	@Override
	public boolean isCollected() {
		return viewReference.get() == null;
	}

	@Override
	public int getId() {
		View view = viewReference.get();
		// Once the View is collected this falls back to the wrapper's own identity hash, so the id
		// changes after collection.
		return view == null ? super.hashCode() : view.hashCode();
	}

	@Override
	public boolean setDrawable(Drawable drawable) {
		// Views may only be touched on the main thread; from any other thread nothing is set and
		// false is returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewReference.get();
			if (view != null) {
				setDrawableToView(drawable, view);
				return true;
			}
		} else {
			ImageLoaderLog.w("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}

	@Override
	public boolean setBitmap(Bitmap bitmap) {
		// Same thread rule as setDrawable; false also means the View was already collected.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewReference.get();
			if (view != null) {
				setBitmapToView(bitmap, view);
				return true;
			}
		} else {
			ImageLoaderLog.w("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}

	protected abstract void setBitmapToView(Bitmap bitmap, View view);

	protected abstract void setDrawableToView(Drawable drawable, View view);
}
