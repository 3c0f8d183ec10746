package com.zaltatro.shortvideo.media.effect;

/**
 * Big-eye filter parameters.
 */
public class BigEyeParam extends BaseParam {
    /** Strength 0..1; 0 or less turns the filter off. */
    public float range = 0;

    public void copyValueFrom(BigEyeParam from) {
        if (from == null) {
            return;
        }
        range = from.range;
    }

    @Override
    public String toString() {
        return "BigEyeParam{" + "range=" + range + "}";
    }
}
