package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import com.zaltatro.fanxing.core.common.toast.ToastFactory;

/** Short toasts (see ToastUtils2). */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        ToastUtils2.makeTextToast(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils2.makeResToast(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        ToastUtils2.makeTextToast(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        ToastUtils2.makeTextToast(context, text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils2.makeResToast(context, resId);
    }

    /** Takes away the toast on screen (a screen that closes calls it). */
    public static void release(Context context) {
        ToastFactory.cancelCurrent();
    }
}
