package com.zaltatro.shortvideo.media.api.effect;

/**
 * Split-screen effect: how many parts (-1 off), the anchor point and the scale of each part.
 */
public class SplitScreenParamNode {
    public int partCount = -1;
    public int anchorPointX = 0;
    public int anchorPointY = 0;
    public float scale = 1.0f;

    public void copyValueFrom(SplitScreenParamNode from) {
        if (from == null) {
            return;
        }
        partCount = from.partCount;
        anchorPointX = from.anchorPointX;
        anchorPointY = from.anchorPointY;
        scale = from.scale;
    }

    @Override
    public String toString() {
        return "SplitScreenParamNode{" + "partCount=" + partCount + ", " + "anchorPointX=" + anchorPointX + ", " + "anchorPointY=" + anchorPointY + ", " + "scale=" + scale + "}";
    }
}
