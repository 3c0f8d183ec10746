package com.zaltatro.fanxing.shortvideo.widget.zoom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The record button's long press: holding it starts a take (onLongPressStart), sliding the
 * finger up while holding zooms in (touchSlop pixels up is the largest zoom), and lifting ends
 * it (onLongPressEnd). A touch that ends before the long-press time is a cancel. The button's
 * own touch listener still gets every event.
 */
public class ZoomTouchTrigger {

    public interface TouchCallback {
        void onLongPressStart();

        void onLongPressEnd();

        void onLongPressCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private int touchSlop;
    private CameraZoomTrigger zoomTrigger;
    private TouchCallback callback;
    private boolean longPressing;
    private float downY;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressing = true;
            if (zoomTrigger != null) {
                zoomTrigger.begin();
            }
            if (callback != null) {
                callback.onLongPressStart();
            }
        }
    };

    public ZoomTouchTrigger(Context context) {
        touchSlop = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = Math.max(1, touchSlop);
    }

    public void setZoomTrigger(CameraZoomTrigger zoomTrigger) {
        this.zoomTrigger = zoomTrigger;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public void setTouchListeners(View view, final View.OnTouchListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handle(event);
                if (listener != null) {
                    listener.onTouch(v, event);
                }
                return true;
            }
        });
    }

    private void handle(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressing = false;
                downY = event.getRawY();
                handler.postDelayed(longPressTask, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressing && zoomTrigger != null) {
                    zoomTrigger.zoomByFraction((downY - event.getRawY()) / touchSlop);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                if (longPressing) {
                    longPressing = false;
                    if (callback != null) {
                        callback.onLongPressEnd();
                    }
                } else if (callback != null) {
                    callback.onLongPressCancel();
                }
                break;
            default:
                break;
        }
    }
}
