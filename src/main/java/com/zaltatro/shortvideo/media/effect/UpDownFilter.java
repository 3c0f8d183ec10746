/*
 * Redraws both textures of a frame, mTextureId and mTextureId1, each into its own framebuffer. It
 * uses a pass-through shader that samples the input through that texture's transform matrix and
 * places vertices from OpenGlUtils.VERTEXCOORD_BUFFER_UPDOWN. init compiles the program, looks up
 * its locations and allocates two framebuffers. processData swaps each texture id for its
 * framebuffer's texture. destroy deletes the program and the framebuffers. No native effect filter
 * or params are involved.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class UpDownFilter extends BaseFilter {
    private final String TAG = UpDownFilter.class.getSimpleName();
    /**
     * The texture coordinate is multiplied by textureTransform, while the position passes through
     * untouched.
     */
    private static final String VERTEX_SHADER ="attribute vec4 position;\n" +
                                                "attribute vec4 inputTextureCoordinate;\n" +
                                                "uniform mat4 textureTransform;\n" +
                                                "varying vec2 textureCoordinate;\n" +
                                                "void main()\n" +
                                                "{\n" +
                                                "	textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                                                "	gl_Position = position;\n" +
                                                "}";
    /**
     * Copies the sampled texel as-is, so any change comes only from the vertex and coordinate
     * data.
     */
    private static final String FRAGMENT_SHADER =    "precision mediump float;\n" +
                                                    "varying vec2 textureCoordinate;\n" +
                                                    "uniform sampler2D inputImageTexture;\n" +
                                                    "void main()\n" +
                                                    "{\n" +
                                                    "	gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                                    "}";
    /**
     * Program and locations are looked up once in init and reused by every internalRender call.
     */
    private int mGLProgId;
    private int mGLAttribTextureCoordinate;
    private int mTextureTransformMatrixLocation;
    private int mGLAttribPosition;
    private int mGLUniformTexture;

    public UpDownFilter(){
        mFilterType = 109;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null) {
            return;
        }

        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        // The program comes from OpenGLUtils in the utils package, while textures and framebuffers
        // come from OpenGlUtils in the gles package.
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");


        // Allocation happens only when both arrays are null. After destroy they are null again, so
        // a re-init rebuilds them; a second init without destroy keeps the first framebuffers and
        // their size.
        if(mFramebuffers == null && mFramebufferTextures == null){
            // Slot 0 serves mTextureId and slot 1 serves mTextureId1.
            mFBOLen = 2;
            mFramebuffers = new int[mFBOLen];
            mFramebufferTextures = new int[mFBOLen];
            OpenGlUtils.createFrameBuffer(mTextureWidth, mTextureHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
        }
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);

        // Clearing the length and arrays makes a repeated destroy skip the release.
        if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
        mIsInit = false;
    }

    /**
     * Returns the input id unchanged when the slot is negative, the input is -1 or the transform
     * is null, so a frame without a second texture passes through. Otherwise it returns the slot's
     * framebuffer texture, which the next call for that slot overwrites.
     */
    private int internalRender(int fboIndex, int inputMediaTextureId, float[] transform){
        int outputMediaTextureId = inputMediaTextureId;
        if(fboIndex < 0 || -1 == inputMediaTextureId || transform == null){
            return outputMediaTextureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[fboIndex]);
        // The viewport covers the full init size, so the output matches the framebuffer texture.
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);
        // Areas the quad does not cover come out opaque black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(mGLProgId);
        // Two floats per vertex, read as the four vertices of the triangle strip drawn below.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER_UPDOWN);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        // transpose is false, so the matrix must be column-major.
        GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, transform, 0);

        // Texture unit 0 matches the sampler value set just after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputMediaTextureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding the program, arrays, texture and framebuffer returns GL to its default state
        // for whatever renders next.
        GLES20.glUseProgram(0);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        outputMediaTextureId = mFramebufferTextures[fboIndex];
        return outputMediaTextureId;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit);
            return;
        }
        // Paired GL error checks bracket both passes so errors can be traced to this filter.
        OpenGlUtils.checkGlError(TAG + " processData begin");
        int inputMediaTextureId = mediaData.mTextureId;
        // Each texture uses its own transform: mTransform here, mTransform1 for the second pass.
        mediaData.mTextureId = internalRender(0, inputMediaTextureId, mediaData.mTransform);

        inputMediaTextureId = mediaData.mTextureId1;
        mediaData.mTextureId1 = internalRender(1, inputMediaTextureId, mediaData.mTransform1);
        OpenGlUtils.checkGlError(TAG + " processData end");
    }
}
