package com.zaltatro.shortvideo.media.effect;

/**
 * Colour filter (lookup table) parameters: two lookup pictures with their strengths and
 * the position (0..1) of the slide that switches from the first to the second.
 */
public class LookupParam extends BaseParam {
    public String path = null;
    public float range = 0;
    public String path1 = null;
    public float range1 = 0;
    public float slideValue = 0;

    public void copyValueFrom(LookupParam from) {
        if (from == null) {
            return;
        }
        path = from.path;
        range = from.range;
        path1 = from.path1;
        range1 = from.range1;
        slideValue = from.slideValue;
    }

    @Override
    public String toString() {
        return "LookupParam{" + "path=" + path + ", " + "range=" + range + ", " + "path1=" + path1 + ", " + "range1=" + range1 + ", " + "slideValue=" + slideValue + "}";
    }
}
