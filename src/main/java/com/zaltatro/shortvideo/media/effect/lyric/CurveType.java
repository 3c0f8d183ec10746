package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * One segment of a lyric animation: the easing curve (see OpenGlUtils.GetCurve, -1 hold) and
 * its signed weight.
 */
public class CurveType {
    public int curveType = 0;
    public float coefficient = 0;

    public void copyValueFrom(CurveType from) {
        if (from == null) {
            return;
        }
        curveType = from.curveType;
        coefficient = from.coefficient;
    }

    @Override
    public String toString() {
        return "CurveType{" + "curveType=" + curveType + ", " + "coefficient=" + coefficient + "}";
    }
}
