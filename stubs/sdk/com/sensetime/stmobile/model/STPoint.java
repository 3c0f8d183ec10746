// Stand-in for SenseTime's model.STPoint: not the real SDK; a plain 2D point.
package com.sensetime.stmobile.model;

/**
 * A detected key point (pixels).
 */
public class STPoint {
    private float x;
    private float y;

    public STPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
