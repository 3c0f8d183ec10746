/*
 * Builds and shows toasts from text or string resources with a chosen duration, gravity and
 * offsets. Every public text and resource variant ends in makeTextToastWithBackground, which
 * creates the toast through ToastFactory and shows it at once. When called off the main thread, it
 * posts that work to the main looper. Each make* and show* pair differs only in duration: make*
 * uses LENGTH_SHORT, show* uses LENGTH_LONG, and both show the toast. makeIconToast is separate:
 * it inflates a custom layout with an icon and background and shows it on the calling thread.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.toast.ToastFactory;
import com.zaltatro.shortvideo.R;

public class ToastUtils2 {
	
	public static Toast makeTextToast(Context context, CharSequence msg) {
		return makeTextToastWithDuration(context, msg, Toast.LENGTH_SHORT);
	}

	public static Toast makeResToast(Context context, int resId) {
		return makeResToastWithDuration(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * Gravity 0 means no setGravity call further down, so callers must pass a nonzero Gravity
	 * constant for it to take effect. The offsets are fixed at 0 in these variants.
	 */
	public static Toast makeTextToastWithGravity(Context context, CharSequence msg, int gravity) {
		return makeTextToastFull(context, msg, Toast.LENGTH_SHORT, gravity, 0, 0);
	}

	public static Toast makeResToastWithGravity(Context context, int resId, int gravity) {
		return makeResToastFull(context, resId, Toast.LENGTH_SHORT, gravity, 0, 0);
	}
	
	public static Toast showTextToast(Context context, CharSequence msg) {
		return makeTextToastWithDuration(context, msg, Toast.LENGTH_LONG);
	}
	
	public static Toast showResToast(Context context, int resId) {
		return makeResToastWithDuration(context, resId, Toast.LENGTH_LONG);
	}
	
	public static Toast showTextToastWithGravity(Context context, CharSequence msg, int gravity) {
		return makeTextToastFull(context, msg, Toast.LENGTH_LONG, gravity, 0, 0);
	}

	public static Toast showResToastWithGravity(Context context, int resId, int gravity) {
		return makeResToastFull(context, resId, Toast.LENGTH_LONG, gravity, 0, 0);
	}
	
	/**
	 * The string is resolved on the calling thread. A null context returns null and shows nothing.
	 */
	public static Toast makeResToastWithDuration(Context context, int resId, int duration) {
		if (context == null) {
			return null;
		}
		String text = context.getString(resId);
		return makeTextToastWithDuration(context, text, duration);
	}
	
	/**
	 * Delegates unchanged to makeTextToastWithDuration, as does makeTextToWithDuration below.
	 */
	public static Toast showToastWithDuration(Context context, CharSequence text, int duration) {
		return makeTextToastWithDuration(context, text, duration);
	}

	public static Toast makeTextToWithDuration(Context context, CharSequence text, int duration) {
		return makeTextToastWithDuration(context, text, duration);
	}

	public static Toast makeTextToastWithDuration(Context context, CharSequence text, int duration) {
		// Gravity 0 skips setGravity, so the toast keeps ToastFactory's default placement.
		return makeTextToastFull(context, text, duration, 0, 0, 0);
	}

	private static Toast makeResToastFull(Context context, int resId, final int duration, final int gravity, final int offsetX,
			final int offsetY) {
		final String text = context.getString(resId); 
		return makeTextToastFull(context, text, duration, gravity, offsetX, offsetY);
	}

	private static Toast makeTextToastFull(
			 Context context, CharSequence text, int duration, int gravity, int offsetX, int offsetY) {
		// A background resource of 0 leaves the toast view's background as ToastFactory created
		// it.
		return makeTextToastWithBackground(context, text, duration, gravity, offsetX, offsetY, 0);
	}
	
	private static Toast makeTextToastWithBackground(
			final Context context, final CharSequence text, final int duration, final int gravity,
			final int offsetX, final int offsetY, final int bgResId) {
		Toast toast = null;
		if (context == null) {
			return null;
		}

		// The toast is created only on the main looper. On any other thread the work is posted
		// there, so this method returns null because the toast does not exist yet when it returns.
		boolean isUiThread = Looper.getMainLooper() == Looper.myLooper();
		if (isUiThread) {
			toast = ToastFactory.create(context, text, duration);
			if (gravity != 0) {
				toast.setGravity(gravity, offsetX, offsetY);
			}
			if (bgResId != 0) {
				toast.getView().setBackgroundResource(bgResId);
			}
			showToast(toast);
		} else {
			// The Runnable captures the final parameters, so the same values are used when it
			// later runs on the main thread.
			android.os.Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast t = ToastFactory.create(context, text, duration);
					if (gravity != 0) {
						t.setGravity(gravity, offsetX, offsetY);
					}
					if (bgResId != 0) {
						t.getView().setBackgroundResource(bgResId);
					}
					showToast(t);
				}
			});
		}

		// Non-null only on the main-thread path.
		return toast;
	}

	/**
	 * Runs on the caller's thread, unlike the text variants. A negative backgroundResId is clamped
	 * to 0, and an imageResId of 0 or less hides the icon. Gravity is always applied here, even
	 * when it is 0, and the duration is set again after setView.
	 */
	public static Toast makeIconToast(Context context, int imageResId, int backgroundResId, CharSequence toastDescription, int gravity,
			int offsetX, int offsetY, int duration) {
		Toast mToast = ToastFactory.create(context, toastDescription, duration);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fx3_common_icon_toast_layout, null);
		LinearLayout  fxLlBg = (LinearLayout)layout.findViewById(R.id.fx_ll_bg);
		fxLlBg.setBackgroundResource(backgroundResId < 0 ? 0 : backgroundResId);
		TextView toastDescriptionTextView = (TextView)layout.findViewById(R.id.comm_progress_description);
		toastDescriptionTextView.setText(toastDescription);
		ImageView toastImage  = (ImageView)layout.findViewById(R.id.comm_progress_loading);
		if(imageResId <= 0){
			toastImage.setVisibility(View.GONE);
		}else{
			toastImage.setVisibility(View.VISIBLE);
			toastImage.setImageResource(imageResId);
		}
		mToast.setView(layout);
		mToast.setDuration(duration);
		mToast.setGravity(gravity, offsetX, offsetY);
		showToast(mToast);
		return mToast;
	}
	
	/**
	 * Accepts null. Exceptions thrown by show() are printed and swallowed, so a failed show does
	 * not reach the caller.
	 */
	private static void showToast(Toast toast) {
		if (toast != null) {
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
