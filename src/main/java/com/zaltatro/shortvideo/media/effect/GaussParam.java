package com.zaltatro.shortvideo.media.effect;

/**
 * Gaussian blur filter parameters.
 */
public class GaussParam extends BaseParam {
    /** Blur strength 0..1. */
    public float mGaussParam = 0;

    public void copyValueFrom(GaussParam from) {
        if (from == null) {
            return;
        }
        mGaussParam = from.mGaussParam;
    }

    @Override
    public String toString() {
        return "GaussParam{" + "mGaussParam=" + mGaussParam + "}";
    }
}
