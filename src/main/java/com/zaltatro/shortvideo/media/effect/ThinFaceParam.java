package com.zaltatro.shortvideo.media.effect;

/**
 * Thin-face filter parameters.
 */
public class ThinFaceParam extends BaseParam {
    /** Strength 0..1; 0 or less turns the filter off. */
    public float range = 0;

    public void copyValueFrom(ThinFaceParam from) {
        if (from == null) {
            return;
        }
        range = from.range;
    }

    @Override
    public String toString() {
        return "ThinFaceParam{" + "range=" + range + "}";
    }
}
