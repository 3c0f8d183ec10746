package com.zaltatro.fanxing.shortvideo.widget.zoom;

/**
 * Turns gestures (a pinch, a finger sliding up from the record button) into camera zoom values
 * between MIN_ZOOM and MAX_ZOOM, starting from the callback's current zoom.
 */
public class CameraZoomTrigger {

    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 4f;

    public interface ZoomCallback {
        void onZoomChanged(float zoomValue, boolean isIncrease);

        float getCurrentZoom();
    }

    private final ZoomCallback callback;
    private float startZoom = MIN_ZOOM;

    public CameraZoomTrigger(ZoomCallback callback) {
        this.callback = callback;
    }

    /**
     * A gesture starts: later changes are relative to the zoom at this moment.
     */
    public void begin() {
        startZoom = clamp(callback != null ? callback.getCurrentZoom() : MIN_ZOOM);
    }

    /**
     * Multiplies the current zoom (a pinch).
     */
    public void scaleBy(float factor) {
        if (callback == null || factor <= 0) {
            return;
        }
        float current = clamp(callback.getCurrentZoom());
        float next = clamp(current * factor);
        if (next != current) {
            callback.onZoomChanged(next, next > current);
        }
    }

    /**
     * Sets the zoom by how far a gesture went, from 0 (none, the zoom at begin) to 1 (the
     * largest zoom).
     */
    public void zoomByFraction(float fraction) {
        if (callback == null) {
            return;
        }
        float f = Math.max(0f, Math.min(1f, fraction));
        float current = clamp(callback.getCurrentZoom());
        float next = clamp(startZoom + (MAX_ZOOM - startZoom) * f);
        if (next != current) {
            callback.onZoomChanged(next, next > current);
        }
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
