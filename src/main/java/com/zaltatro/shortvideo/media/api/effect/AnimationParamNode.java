package com.zaltatro.shortvideo.media.api.effect;

/**
 * One frame of a foreground animation (sticker sequence): the picture shown from startTime
 * to endTime (ms), and the source it belongs to (-1 all).
 */
public class AnimationParamNode {
    public long startTime = 0;
    public long endTime = 0;
    public String path = null;
    public int sourceIndex = -1;

    public void copyValueFrom(AnimationParamNode from) {
        if (from == null) {
            return;
        }
        startTime = from.startTime;
        endTime = from.endTime;
        path = from.path;
        sourceIndex = from.sourceIndex;
    }

    @Override
    public String toString() {
        return "AnimationParamNode{" + "startTime=" + startTime + ", " + "endTime=" + endTime + ", " + "path=" + path + ", " + "sourceIndex=" + sourceIndex + "}";
    }
}
