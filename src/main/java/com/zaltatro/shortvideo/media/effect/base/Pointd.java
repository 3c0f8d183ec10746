package com.zaltatro.shortvideo.media.effect.base;

/**
 * A sampled point of a curve.
 */
public class Pointd {
    public double x = 0;
    public double y = 0;

    public Pointd() {
    }

    public Pointd(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Pointd{" + "x=" + x + ", " + "y=" + y + "}";
    }
}
