package com.zaltatro.fanxing.core.common.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Makes the app's toasts: a rounded dark box with white text, as the toast's own view (so callers
 * can restyle it). Only one toast is on screen: a new one cancels the last. Must run on the main
 * thread.
 */
public final class ToastFactory {

    private static WeakReference<Toast> last;
    private static ToastCallback callback;

    private ToastFactory() {
    }

    /** Sees every toast made (e.g. to record them). */
    public static void setCallback(ToastCallback cb) {
        callback = cb;
    }

    public static Toast create(Context context, CharSequence text, int duration) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = new Toast(app);
        TextView view = new TextView(app);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        float density = app.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(6 * density);
        view.setBackground(bg);
        toast.setView(view);
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        cancelCurrent();
        last = new WeakReference<Toast>(toast);
        if (callback != null) {
            callback.onToast(toast);
        }
        return toast;
    }

    /** Cancels the toast made last, if it is still there. */
    public static void cancelCurrent() {
        Toast t = last == null ? null : last.get();
        if (t != null) {
            t.cancel();
        }
        last = null;
    }
}
