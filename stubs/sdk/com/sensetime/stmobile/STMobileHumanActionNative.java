// Stand-in for SenseTime's STMobileHumanActionNative (face tracking SDK): not the real SDK; it detects no face.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

/**
 * Stand-in of the SenseTime human action detector. It loads no model and finds nothing:
 * humanActionDetect always returns null (no human action).
 */
public class STMobileHumanActionNative {

    private boolean mCreated = false;

    /**
     * @return 0 when the detector was set up (the stand-in needs no model data)
     */
    public int createInstance(String modelPath, int config) {
        mCreated = true;
        return 0;
    }

    /** No face is ever detected: returns null. */
    public STHumanAction humanActionDetect(byte[] imgData, int imageFormat, long detectConfig, int rotate,
                                           int imageWidth, int imageHeight) {
        return null;
    }

    public void destroyInstance() {
        mCreated = false;
    }
}
