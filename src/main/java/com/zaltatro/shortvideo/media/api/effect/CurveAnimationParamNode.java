package com.zaltatro.shortvideo.media.api.effect;

/**
 * Speed-curve zoom animation: how long it lasts (ms, -1 unset) and whether it is on.
 */
public class CurveAnimationParamNode {
    public long duration = -1;
    public boolean isEnable = false;

    public void copyValueFrom(CurveAnimationParamNode from) {
        if (from == null) {
            return;
        }
        duration = from.duration;
        isEnable = from.isEnable;
    }

    @Override
    public String toString() {
        return "CurveAnimationParamNode{" + "duration=" + duration + ", " + "isEnable=" + isEnable + "}";
    }
}
