// Stand-in for SenseTime's model.STHumanAction: not the real SDK; holds no faces, and rotate/mirror keep the (empty) result.
package com.sensetime.stmobile.model;

/**
 * Result of a human action detection: the faces found (the stand-in detector finds none).
 */
public class STHumanAction {

    /** 106 key points of one face. */
    public static class Face106 {
        private STPoint[] points = new STPoint[0];

        public STPoint[] getPointsArray() {
            return points;
        }
    }

    /** One detected face. */
    public static class Face {
        public Face106 face106 = new Face106();
    }

    public Face[] faces = new Face[0];

    /** Rotates the points of every face; with no face the result is returned as it is. */
    public static STHumanAction humanActionRotate(int width, int height, int orientation, boolean rotateBackGround,
                                                  STHumanAction humanAction) {
        return humanAction;
    }

    /** Mirrors the points of every face; with no face the result is returned as it is. */
    public static STHumanAction humanActionMirror(int width, STHumanAction humanAction) {
        return humanAction;
    }
}
