/*
 * A single-line TextView whose text scrolls endlessly as a marquee, driven by reflection into
 * TextView's internal marquee. After the first layout with non-zero width it finds TextView's
 * nested class whose name contains "Marquee", builds an instance for this view, installs it in the
 * private mMarquee field and starts it. Later focus, window-focus and measure events start it
 * again. ReflectiveMarquee also wraps the marquee's frame tick, so that once the scroll reaches
 * its maximum the restart callback is posted.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MarqueeTextView extends TextView {
	private ReflectiveMarquee marqueeHelper;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupMarquee();
	}

	private void setupMarquee() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSingleLine();
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Waits for a layout pass with non-zero width, then unregisters itself so the
				// reflective setup runs only once.
				if (getWidth() > 0) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					getExtendedPaddingTop();
					// TextView runs a marquee only for a selected or focused view, so selection
					// turns it on without needing focus.
					setSelected(true);
					Class<?>[] clazzes = TextView.class.getDeclaredClasses();
					for (Class<?> clazz : clazzes) {
						// Stops at the first nested class whose name contains "Marquee"; if none
						// matches, marqueeHelper stays null and the focus and measure hooks do
						// nothing.
						if (clazz.getName().contains("Marquee")) {
							marqueeHelper = new ReflectiveMarquee(clazz);
							Object marquee = marqueeHelper.getMarquee();
							if (marquee != null) {
								try {
									Field m = TextView.class.getDeclaredField("mMarquee");
									m.setAccessible(true);
									// Replaces TextView's own marquee object with the one built
									// here, whose tick callback has been wrapped; any failure is
									// only printed.
									m.set(MarqueeTextView.this, marqueeHelper.getMarquee());
									// Passes -1, the same value given to setMarqueeRepeatLimit
									// above.
									marqueeHelper.startScrolling(-1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							break;
						}
					}
				}
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && marqueeHelper != null) {
			marqueeHelper.startScrolling(-1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Starts again after each measure pass, which also refreshes the cached mMaxScroll and
		// mScrollField.
		if (marqueeHelper != null) {
			marqueeHelper.startScrolling(-1);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		super.onWindowFocusChanged(focused);
		if (focused && marqueeHelper != null) {
			marqueeHelper.startScrolling(-1);
		}
	}

	private final class ReflectiveMarquee {
		private final Class<?> mMarqueeClass;
		private Choreographer.FrameCallback mTickCallback;
		private Choreographer.FrameCallback mRestartCallback;
		private Field mScrollField;
		private Object mMarquee;
		private float mMaxScroll;

		ReflectiveMarquee(Class<?> marqueeClass) {
			mMarqueeClass = marqueeClass;
			// we need marquee object for hooking callbacks
			createMarquee();
			hookCallbacks();
		}

		private void hookCallbacks() {
			// The hook needs the marquee instance and Choreographer, which exists from API 16;
			// otherwise the marquee keeps its original tick callback.
			if (mMarquee == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				return;
			}

			try {
				Field restartCallback = mMarqueeClass.getDeclaredField("mRestartCallback");
				restartCallback.setAccessible(true);
				mRestartCallback = (Choreographer.FrameCallback) restartCallback.get(mMarquee);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each lookup returns early on failure, leaving the marquee's original callbacks in
			// place.
			if (mRestartCallback == null) {
				return;
			}

			Choreographer choreographer = null;
			try {
				Field field = mMarqueeClass.getDeclaredField("mChoreographer");
				field.setAccessible(true);
				choreographer = (Choreographer) field.get(mMarquee);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (choreographer == null) {
				return;
			}

			try {
				Field field = mMarqueeClass.getDeclaredField("mTickCallback");
				field.setAccessible(true);
				Choreographer.FrameCallback callback = (Choreographer.FrameCallback) field.get(mMarquee);
				if (callback != null) {
					// The wrapper still runs the original tick first, then adds the end-of-scroll
					// check.
					mTickCallback = new HookedTickCallback(callback, choreographer);
				}
				field.set(mMarquee, mTickCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Object getMarquee() {
			return mMarquee;
		}

		public void startScrolling(int status) {
			if (mMarquee != null) {
				try {
					Method startScrolling = mMarqueeClass.getDeclaredMethod("start", Integer.TYPE);
					startScrolling.setAccessible(true);
					startScrolling.invoke(mMarquee, status);

					Field maxScroll = mMarqueeClass.getDeclaredField("mMaxScroll");
					maxScroll.setAccessible(true);
					// mMaxScroll and mScrollField are filled only here, so the hooked tick relies
					// on startScrolling having succeeded at least once.
					mMaxScroll = maxScroll.getFloat(mMarquee);
					mScrollField = mMarqueeClass.getDeclaredField("mScroll");
					mScrollField.setAccessible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private float getScroll() {
			if (mMarquee != null) {
				try {
					return mScrollField.getFloat(mMarquee);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			return 0F;
		}

		private void createMarquee() {
			if (mMarquee == null) {
				try {
					// Builds the marquee through its constructor that takes a TextView, bound to
					// this view; on failure mMarquee stays null and the other methods do nothing
					// or return null or 0.
					Constructor<?> constructor = mMarqueeClass.getDeclaredConstructor(TextView.class);
					constructor.setAccessible(true);
					mMarquee = constructor.newInstance(MarqueeTextView.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private class HookedTickCallback implements Choreographer.FrameCallback {
			private Choreographer.FrameCallback mOldTickCallback;
			private Choreographer mChoreographer;

			HookedTickCallback(Choreographer.FrameCallback oldTickCallback, Choreographer choreographer) {
				mOldTickCallback = oldTickCallback;
				mChoreographer = choreographer;
			}

			@Override
			public void doFrame(long frameTimeNanos) {
				mOldTickCallback.doFrame(frameTimeNanos);
				float scroll = getScroll();
				// Once the scroll reaches the cached maximum, the restart callback is removed and
				// posted again, so at most one copy waits for the next frame.
				if (scroll >= mMaxScroll) {
					mChoreographer.removeFrameCallback(mRestartCallback);
					mChoreographer.postFrameCallback(mRestartCallback);
				}
			}
		}
	}
}
