package com.zaltatro.shortvideo.media.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the effect engine: shared quad buffers, textures, framebuffers, programs, curves
 * and vertex placement.
 */
public class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";

    public static final int NO_TEXTURE = -1;

    /** Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] VERTEX_COORD = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Quad flipped vertically. */
    public static final float[] VERTEX_COORD_UPDOWN = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    /** Texture coordinates matching VERTEX_COORD. */
    public static final float[] TEXTURE_COORD = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_COORD_UPDOWN = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_COORD_ROTATE90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_COORD_ROTATE270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    public static final FloatBuffer VERTEXCOORD_BUFFER = createFloatBuffer(VERTEX_COORD);
    public static final FloatBuffer VERTEXCOORD_BUFFER_UPDOWN = createFloatBuffer(VERTEX_COORD_UPDOWN);
    public static final FloatBuffer TEXTURECOORD_BUFFER = createFloatBuffer(TEXTURE_COORD);
    public static final FloatBuffer TEXTURECOORD_BUFFER_UPDOWN = createFloatBuffer(TEXTURE_COORD_UPDOWN);
    public static final FloatBuffer TEXTURECOORD_BUFFER_ROTATE90 = createFloatBuffer(TEXTURE_COORD_ROTATE90);
    public static final FloatBuffer TEXTURECOORD_BUFFER_ROTATE270 = createFloatBuffer(TEXTURE_COORD_ROTATE270);

    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /** Writes coords into the buffer from the start and rewinds it. */
    public static void updateFloatBuffer(FloatBuffer buffer, float[] coords) {
        if (buffer == null || coords == null) {
            return;
        }
        buffer.clear();
        buffer.put(coords, 0, Math.min(coords.length, buffer.capacity()));
        buffer.position(0);
    }

    /** Logs and returns false when GL reported an error since the last check. */
    public static boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            SVLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
            return false;
        }
        return true;
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            SVLog.e(TAG, "glCreateShader failed, type " + type);
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            SVLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a program; 0 on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            SVLog.e(TAG, "glCreateProgram failed");
        } else {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                SVLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static void setTextureParams(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** A 2D texture with linear filtering and no storage yet. */
    public static int createTexture() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    /** A texture of the given target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) without storage. */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        setTextureParams(target);
        GLES20.glBindTexture(target, 0);
        checkGlError("createTexture");
        return textures[0];
    }

    /** A 2D RGBA texture of width x height. */
    public static int createTexture(int width, int height) {
        return createTexture(GLES20.GL_TEXTURE_2D, width, height);
    }

    /** An RGBA texture of width x height for the given target. */
    public static int createTexture(int target, int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        setTextureParams(target);
        if (target == GLES20.GL_TEXTURE_2D && width > 0 && height > 0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        GLES20.glBindTexture(target, 0);
        if (!checkGlError("createTexture " + width + "x" + height)) {
            GLES20.glDeleteTextures(1, textures, 0);
            return NO_TEXTURE;
        }
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        if (textureId != NO_TEXTURE && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /** Framebuffers only (textures are bound later with framebufferBindTexture). */
    public static void createFrameBuffer(int[] frameBuffers, int count) {
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        checkGlError("createFrameBuffer");
    }

    public static void releaseFrameBuffer(int[] frameBuffers, int count) {
        if (frameBuffers != null && count > 0) {
            GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
        }
    }

    /** count framebuffers, each with its own RGBA texture of width x height attached. */
    public static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] frameBufferTextures, int count) {
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            setTextureParams(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        checkGlError("createFrameBuffer " + width + "x" + height);
    }

    public static void releaseFrameBuffer(int count, int[] frameBuffers, int[] frameBufferTextures) {
        if (frameBufferTextures != null && count > 0) {
            GLES20.glDeleteTextures(count, frameBufferTextures, 0);
        }
        if (frameBuffers != null && count > 0) {
            GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
        }
    }

    /** Attaches the texture to the framebuffer as its colour target and leaves it bound. */
    public static void framebufferBindTexture(int frameBuffer, int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        checkGlError("framebufferBindTexture");
    }

    /** Uploads the bitmap into a new 2D texture and fills info; false on failure. */
    public static boolean loadTexture(Bitmap bitmap, TextureInfo info) {
        if (bitmap == null || bitmap.isRecycled() || info == null) {
            return false;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        info.mTextureID = textures[0];
        info.mTextureWidth = bitmap.getWidth();
        info.mTextureHeight = bitmap.getHeight();
        return checkGlError("loadTexture");
    }

    /** Decodes the picture file into a new texture; false when the file can't be decoded. */
    public static boolean loadTexture(String path, TextureInfo info) {
        return loadTexture(path, info, 0, 0);
    }

    /**
     * Decodes the picture file, sampled down so that it is no bigger than maxWidth x maxHeight
     * (0 = no limit), into a new texture.
     */
    public static boolean loadTexture(String path, TextureInfo info, int maxWidth, int maxHeight) {
        if (path == null || info == null || !new File(path).exists()) {
            SVLog.e(TAG, "loadTexture: no file " + path);
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            int w = options.outWidth;
            int h = options.outHeight;
            while (w / sample > maxWidth || h / sample > maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            SVLog.e(TAG, "loadTexture: can't decode " + path);
            return false;
        }
        boolean ok = loadTexture(bitmap, info);
        bitmap.recycle();
        return ok;
    }

    public static float[] CreateIdentityMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * Value of an easing curve at progress (0..1). Types: -1 hold (0), 0 linear, 1 quadratic in,
     * 2 quadratic out, 3 cubic out, 4 cubic in, 5 cubic in-out, 6 sine in-out.
     */
    public static float GetCurve(int curveType, float progress) {
        float t = Math.max(0.0f, Math.min(1.0f, progress));
        switch (curveType) {
            case -1:
                return 0.0f;
            case 1:
                return t * t;
            case 2:
                return t * (2.0f - t);
            case 3: {
                float f = t - 1.0f;
                return f * f * f + 1.0f;
            }
            case 4:
                return t * t * t;
            case 5:
                if (t < 0.5f) {
                    return 4.0f * t * t * t;
                } else {
                    float f = 2.0f * t - 2.0f;
                    return 0.5f * f * f * f + 1.0f;
                }
            case 6:
                return (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
            case 0:
            default:
                return t;
        }
    }

    /**
     * Fills vertexCoord (strip order as VERTEX_COORD) with a quad centred on the origin, one unit
     * wide, whose height keeps the picture's srcWidth:srcHeight ratio on a surface of
     * surfaceWidth x surfaceHeight.
     */
    public static void GetSameRatioVertexCoord(float surfaceWidth, float surfaceHeight, float srcWidth, float srcHeight, float[] vertexCoord) {
        if (vertexCoord == null || vertexCoord.length < 8 || surfaceWidth <= 0 || surfaceHeight <= 0 || srcWidth <= 0) {
            return;
        }
        float halfW = 0.5f;
        float halfH = 0.5f * (srcHeight / srcWidth) * (surfaceWidth / surfaceHeight);
        vertexCoord[0] = -halfW;
        vertexCoord[1] = -halfH;
        vertexCoord[2] = halfW;
        vertexCoord[3] = -halfH;
        vertexCoord[4] = -halfW;
        vertexCoord[5] = halfH;
        vertexCoord[6] = halfW;
        vertexCoord[7] = halfH;
    }

    /** Scales every coordinate by scale (around the origin). */
    public static void ScaleVertexCoord(float[] vertexCoord, float scale) {
        if (vertexCoord == null) {
            return;
        }
        for (int i = 0; i < vertexCoord.length; i++) {
            vertexCoord[i] *= scale;
        }
    }

    /** Moves the quad so that its left edge is at left and its top edge at top. */
    public static void MoveToVertexCoord(float[] vertexCoord, float left, float top) {
        if (vertexCoord == null || vertexCoord.length < 2) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < vertexCoord.length; i += 2) {
            minX = Math.min(minX, vertexCoord[i]);
            maxY = Math.max(maxY, vertexCoord[i + 1]);
        }
        float dx = left - minX;
        float dy = top - maxY;
        for (int i = 0; i + 1 < vertexCoord.length; i += 2) {
            vertexCoord[i] += dx;
            vertexCoord[i + 1] += dy;
        }
    }

    /** An external (OES) texture for a SurfaceTexture. */
    public static int createOESTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
