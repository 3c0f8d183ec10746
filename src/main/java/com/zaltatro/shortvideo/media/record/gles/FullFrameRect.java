package com.zaltatro.shortvideo.media.record.gles;

import com.zaltatro.shortvideo.media.gles.GlUtil;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a Texture2dProgram.
 */
public class FullFrameRect {
    private static final float[] FULL_RECTANGLE_COORDS = OpenGlUtils.VERTEX_COORD;
    private static final float[] FULL_RECTANGLE_TEX_COORDS = OpenGlUtils.TEXTURE_COORD;
    private static final float[] FULL_RECTANGLE_TEX_COORDS_FLIP = OpenGlUtils.TEXTURE_COORD_UPDOWN;

    private final FloatBuffer mVertexBuffer = OpenGlUtils.createFloatBuffer(FULL_RECTANGLE_COORDS);
    private final FloatBuffer mTexBuffer;
    private Texture2dProgram mProgram;

    /**
     * @param flipVertical whether the texture is drawn upside down (for textures read bottom-up)
     */
    public FullFrameRect(Texture2dProgram program, boolean flipVertical) {
        mProgram = program;
        mTexBuffer = OpenGlUtils.createFloatBuffer(flipVertical ? FULL_RECTANGLE_TEX_COORDS_FLIP : FULL_RECTANGLE_TEX_COORDS);
    }

    public FullFrameRect(Texture2dProgram program) {
        this(program, false);
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public Texture2dProgram getProgram() {
        return mProgram;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    /** Draws the texture with the given texture matrix (e.g. from SurfaceTexture). */
    public void drawFrame(int textureId, float[] texMatrix) {
        if (mProgram == null) {
            return;
        }
        mProgram.draw(GlUtil.IDENTITY_MATRIX, mVertexBuffer, 0, 4, 2, 8,
                texMatrix == null ? GlUtil.IDENTITY_MATRIX : texMatrix, mTexBuffer, textureId, 8);
    }
}
