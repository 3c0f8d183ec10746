package com.zaltatro.shortvideo.media.api.effect;

/**
 * Transition between two clips: its type (-1 none) and the time range (s) it covers.
 */
public class TranslateParamNode {
    public float startTime = 0;
    public float endTime = 0;
    public int filterType = -1;

    public void copyValueFrom(TranslateParamNode from) {
        if (from == null) {
            return;
        }
        startTime = from.startTime;
        endTime = from.endTime;
        filterType = from.filterType;
    }

    @Override
    public String toString() {
        return "TranslateParamNode{" + "startTime=" + startTime + ", " + "endTime=" + endTime + ", " + "filterType=" + filterType + "}";
    }
}
