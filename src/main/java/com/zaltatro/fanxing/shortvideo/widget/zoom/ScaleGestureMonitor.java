package com.zaltatro.fanxing.shortvideo.widget.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Watches a view for pinch gestures and zooms the camera with them; the scale listener also
 * hears the gestures.
 */
public class ScaleGestureMonitor {

    private final ScaleGestureDetector detector;
    private CameraZoomTrigger zoomTrigger;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;

    public ScaleGestureMonitor(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                if (zoomTrigger != null) {
                    zoomTrigger.begin();
                }
                return scaleListener == null || scaleListener.onScaleBegin(d);
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (zoomTrigger != null) {
                    zoomTrigger.scaleBy(d.getScaleFactor());
                }
                if (scaleListener != null) {
                    scaleListener.onScale(d);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(d);
                }
            }
        });
    }

    /**
     * The view's touches go to the pinch detector; other touches keep their normal handling.
     */
    public void bindView(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return detector.isInProgress() || event.getPointerCount() > 1;
            }
        });
    }

    public void setZoomTrigger(CameraZoomTrigger zoomTrigger) {
        this.zoomTrigger = zoomTrigger;
    }

    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }
}
