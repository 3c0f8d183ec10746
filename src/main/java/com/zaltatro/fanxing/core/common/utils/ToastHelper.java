package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.toast.ToastFactory;

/** Toasts of a screen (see ToastUtils2): short, long, and cancel. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static Toast show(Context context, CharSequence text) {
        return ToastUtils2.makeTextToast(context, text);
    }

    public static Toast showLong(Context context, CharSequence text) {
        return ToastUtils2.makeTextToastWithDuration(context, text, Toast.LENGTH_LONG);
    }

    public static Toast makeTextToast(Context context, CharSequence text) {
        return ToastUtils2.makeTextToast(context, text);
    }

    public static void cancel(Context context) {
        ToastFactory.cancelCurrent();
    }
}
