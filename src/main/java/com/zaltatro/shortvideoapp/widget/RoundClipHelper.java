package com.zaltatro.shortvideoapp.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Clips a view's drawing to a rectangle with rounded corners. The round mode is a set of edge
 * bits: 1 left, 2 top, 4 right, 8 bottom; a corner is rounded when both its edges are set
 * (3 top-left, 6 top-right, 12 bottom-right, 9 bottom-left, 15 or 255 all four, 0 none).
 */
class RoundClipHelper {
    static final int EDGE_LEFT = 1;
    static final int EDGE_TOP = 2;
    static final int EDGE_RIGHT = 4;
    static final int EDGE_BOTTOM = 8;

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private int mode = 0xff;

    void setRadius(float radius) {
        this.radius = radius;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    private boolean has(int a, int b) {
        return (mode & a) != 0 && (mode & b) != 0;
    }

    /**
     * Saves the canvas and clips it; returns the save count for restore, or -1 when nothing is
     * clipped.
     */
    int clip(Canvas canvas, int width, int height) {
        if (radius <= 0 || width <= 0 || height <= 0) {
            return -1;
        }
        float tl = has(EDGE_LEFT, EDGE_TOP) ? radius : 0;
        float tr = has(EDGE_TOP, EDGE_RIGHT) ? radius : 0;
        float br = has(EDGE_RIGHT, EDGE_BOTTOM) ? radius : 0;
        float bl = has(EDGE_BOTTOM, EDGE_LEFT) ? radius : 0;
        if (tl == 0 && tr == 0 && br == 0 && bl == 0) {
            return -1;
        }
        rect.set(0, 0, width, height);
        path.reset();
        path.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(path);
        return count;
    }
}
