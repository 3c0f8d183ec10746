package com.zaltatro.shortvideo.media.effect.base;

/**
 * Per-frame values of a native filter render (MediaEffectAPI.renderFilter): the frame time
 * (ms) and the detected faces (faceCount faces of pointCount points, x,y pairs in clip space).
 */
public class RenderParam {
    public long pts = 0;
    public int faceCount = 0;
    public int pointCount = 0;
    public float[] facePoints = null;

    public void copyValueFrom(RenderParam from) {
        if (from == null) {
            return;
        }
        pts = from.pts;
        faceCount = from.faceCount;
        pointCount = from.pointCount;
        facePoints = from.facePoints == null ? null : from.facePoints.clone();
    }

    @Override
    public String toString() {
        return "RenderParam{" + "pts=" + pts + ", " + "faceCount=" + faceCount + ", " + "pointCount=" + pointCount + ", " + "facePoints=" + java.util.Arrays.toString(facePoints) + "}";
    }
}
