package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

/** Shows a message resource as a short toast. */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void showToast(Context context, int msgId) {
        ToastUtils2.makeResToast(context, msgId);
    }

    public static void showToast(Context context, CharSequence msg) {
        ToastUtils2.makeTextToast(context, msg);
    }
}
