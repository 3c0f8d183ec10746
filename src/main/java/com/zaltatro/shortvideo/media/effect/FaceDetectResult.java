package com.zaltatro.shortvideo.media.effect;

/**
 * Key points of one detected face (106 points), in clip space (-1..1).
 */
public class FaceDetectResult {

    public static class FacePoint {
        public float x;
        public float y;

        public FacePoint() {
        }

        public FacePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public FacePoint[] facePoints = null;

    public void copyValueFrom(FaceDetectResult from) {
        if (from == null || from.facePoints == null) {
            return;
        }
        if (facePoints == null || facePoints.length != from.facePoints.length) {
            facePoints = new FacePoint[from.facePoints.length];
        }
        for (int i = 0; i < facePoints.length; i++) {
            if (facePoints[i] == null) {
                facePoints[i] = new FacePoint();
            }
            if (from.facePoints[i] != null) {
                facePoints[i].x = from.facePoints[i].x;
                facePoints[i].y = from.facePoints[i].y;
            }
        }
    }
}
