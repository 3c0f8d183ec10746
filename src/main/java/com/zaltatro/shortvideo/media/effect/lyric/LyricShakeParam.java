package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * One colour layer of the shaking lyric: RGB 0..1 and alpha.
 */
public class LyricShakeParam {
    public float[] rgb = null;
    public float alpha = 1.0f;

    public void copyValueFrom(LyricShakeParam from) {
        if (from == null) {
            return;
        }
        rgb = from.rgb == null ? null : from.rgb.clone();
        alpha = from.alpha;
    }

    @Override
    public String toString() {
        return "LyricShakeParam{" + "rgb=" + java.util.Arrays.toString(rgb) + ", " + "alpha=" + alpha + "}";
    }
}
