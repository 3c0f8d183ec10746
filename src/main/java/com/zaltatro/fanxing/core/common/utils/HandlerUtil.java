package com.zaltatro.fanxing.core.common.utils;

import android.os.Handler;
import android.os.Message;

/** Sends messages to a handler that may be null (then nothing is sent). */
public final class HandlerUtil {

    private HandlerUtil() {
    }

    public static boolean sendEmptyMessage(Handler handler, int what) {
        return handler != null && handler.sendEmptyMessage(what);
    }

    public static boolean sendMessage(Handler handler, int what, Object obj) {
        if (handler == null) {
            return false;
        }
        Message msg = handler.obtainMessage(what, obj);
        return handler.sendMessage(msg);
    }

    public static boolean sendMessageDelayed(Handler handler, int what, Object obj, long delayMs) {
        if (handler == null) {
            return false;
        }
        return handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMs);
    }
}
