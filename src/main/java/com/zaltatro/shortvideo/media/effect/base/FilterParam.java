package com.zaltatro.shortvideo.media.effect.base;

/**
 * Values handed to a native filter (MediaEffectAPI.setFilterParam). Each filter writes its
 * numbers into fValueArray and its file paths into sPathArray at the slots its native side reads.
 */
public class FilterParam {
    public static final int MAX_VALUE_COUNT = 16;
    public static final int MAX_PATH_COUNT = 4;

    public float[] fValueArray = new float[MAX_VALUE_COUNT];
    public String[] sPathArray = new String[MAX_PATH_COUNT];

    public void copyValueFrom(FilterParam from) {
        if (from == null) {
            return;
        }
        fValueArray = from.fValueArray == null ? null : from.fValueArray.clone();
        sPathArray = from.sPathArray == null ? null : from.sPathArray.clone();
    }

    @Override
    public String toString() {
        return "FilterParam{" + "fValueArray=" + java.util.Arrays.toString(fValueArray) + ", " + "sPathArray=" + java.util.Arrays.toString(sPathArray) + "}";
    }
}
