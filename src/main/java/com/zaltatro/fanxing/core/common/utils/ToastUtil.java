package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts (see ToastUtils2). */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeTextToast(Context context, CharSequence text) {
        return ToastUtils2.makeTextToast(context, text);
    }

    public static Toast makeTextToastWithDuration(Context context, CharSequence text, int duration) {
        return ToastUtils2.makeTextToastWithDuration(context, text, duration);
    }

    public static Toast makeTextToastWithGravity(Context context, CharSequence text, int gravity) {
        return ToastUtils2.makeTextToastWithGravity(context, text, gravity);
    }

    public static Toast showToast(Context context, int resId) {
        return ToastUtils2.makeResToast(context, resId);
    }

    public static Toast showToast(Context context, CharSequence text) {
        return ToastUtils2.makeTextToast(context, text);
    }
}
