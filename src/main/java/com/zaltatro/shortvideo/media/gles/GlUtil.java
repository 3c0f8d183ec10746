package com.zaltatro.shortvideo.media.gles;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.FloatBuffer;

/**
 * Small GL helpers (program creation, error checks, buffers) used by the gles drawing classes.
 */
public class GlUtil {
    public static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX = OpenGlUtils.CreateIdentityMatrix();

    private GlUtil() {
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        return OpenGlUtils.createProgram(vertexSource, fragmentSource);
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            SVLog.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        return OpenGlUtils.createFloatBuffer(coords);
    }
}
