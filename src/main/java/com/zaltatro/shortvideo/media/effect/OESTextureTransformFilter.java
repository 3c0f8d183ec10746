/*
 * Redraws an input texture, either an external OES texture or an ordinary 2D one, into an
 * offscreen 2D framebuffer texture. On the way it applies a 4x4 texture-coordinate matrix, an
 * optional vertical flip and an optional 90 or 270 degree rotation. init only sizes and creates
 * the framebuffers; the shader program is built lazily in processData, because whether the sampler
 * must be samplerExternalOES is known only from each MediaData. processData rebuilds the program
 * whenever that flag changes, then calls internalRender, which draws into framebuffer 0 and hands
 * its texture back through mediaData.mTextureId for the next stage. destroy frees program and
 * framebuffers and clears mIsInit, so the next processData builds the program again.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

public class OESTextureTransformFilter extends BaseFilter
{
    /**
     * Each texture coordinate is multiplied by textureTransform before sampling, so an identity
     * matrix samples the input unchanged and any other matrix moves, flips or scales the lookup.
     */
    private final String VERTEX_SHADER = "attribute vec4 position;\n"
                                       + "attribute vec4 inputTextureCoordinate;\n"
                                       + "uniform mat4 textureTransform;\n"
                                       + "varying vec2 textureCoordinate;\n"
                                       + "void main()\n"
                                       + "{\n"
                                       + "	textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
                                       + "	gl_Position = position;\n"
                                       + "}";
    /**
     * Written for sampler2D; initInternal swaps the sampler declaration by exact text for OES
     * input, so that declaration string must stay identical to the one in the replace call.
     */
    private final String FRAGMENT_SHADER = "precision mediump float; \n"
                                         + "varying mediump vec2 textureCoordinate; \n"
                                         + "uniform sampler2D inputImageTexture; \n"
                                         + "void main() \n"
                                         + "{ \n"
                                         + "	gl_FragColor = texture2D(inputImageTexture, textureCoordinate); \n"
                                         + "}";

    private static final String TAG = "OESTextureTransformFilter";

    /**
     * -1 means no program exists; processData checks for it before deleting, and destroy restores
     * it.
     */
    private int mGLProgId                  = -1;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;
    private int mTextureTransformMatrixLocation;

    /**
     * Shader variant that mGLProgId was built for; compared with each MediaData's flag to decide
     * on a rebuild.
     */
    private boolean mIsOESTexture          = false;
    /**
     * Binding target matching the built shader, GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES;
     * internalRender binds and unbinds the input with it.
     */
    private int     mTextureTarget;

    public OESTextureTransformFilter()
    {
        mFilterType = 101;
    }

    /**
     * Builds the program for the given input kind and looks up its attribute and uniform
     * locations; any older program must be deleted by the caller first, as processData does.
     */
    private void initInternal(boolean isOESTexture)
    {
        String vertexShader = VERTEX_SHADER;
        String fragmentShader = FRAGMENT_SHADER;
        mTextureTarget = GLES20.GL_TEXTURE_2D;
        if(isOESTexture)
        {
            mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            // A GLSL #extension directive must come before the other shader source, so it is
            // prepended rather than inserted.
            fragmentShader = "#extension GL_OES_EGL_image_external : require\n" 
                           + FRAGMENT_SHADER.replace("uniform sampler2D inputImageTexture;", "uniform samplerExternalOES inputImageTexture;");
        }
        mGLProgId = OpenGLUtils.loadProgram(vertexShader, fragmentShader);

        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");

        mIsInit = true;
    }

    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI)
    {
        // Non-positive sizes or a null API make the call do nothing, leaving the earlier size and
        // framebuffers in place.
        if(width > 0 && height > 0 && mediaEffectAPI != null)
        {
            if(mFramebuffers != null && mFramebufferTextures != null && (mTextureWidth != width || mTextureHeight != height))
            {
                OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                mFramebuffers           = null;
                mFramebufferTextures    = null;
            }
            mTextureWidth   = width;
            mTextureHeight  = height;
            mMediaEffectAPI = mediaEffectAPI;

            // Framebuffers are created only once per size. A later init with another size
            // releases the existing pair and creates a new one.
            if(mFramebuffers == null && mFramebufferTextures == null)
            {
                // Two framebuffers are allocated, while processData renders only into index 0.
                mFBOLen =2;
                mFramebuffers           = new int[mFBOLen];
                mFramebufferTextures    = new int[mFBOLen];
                OpenGlUtils.createFrameBuffer(mTextureWidth, mTextureHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
            }

            MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height);
        }
    }

    @Override
    public void destroy()
    {
        GLES20.glDeleteProgram(mGLProgId);
        // Resetting to -1 keeps processData from deleting this program a second time when it
        // rebuilds.
        mGLProgId = -1;
        
        if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null)
        {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen                 = 0;
            mFramebuffers           = null;
            mFramebufferTextures    = null;
        }
        // With mIsInit false the next processData rebuilds the shader program; framebuffers are
        // recreated only by init.
        mIsInit = false;
    }

    /**
     * Returns the texture of framebuffer fboInternalIndex. When the index is negative, the texture
     * is -1 or transform is null, it returns the input texture unchanged and draws nothing. Any
     * angle other than 90 or 270 uses the unrotated coordinates.
     */
    private int internalRender(int fboInternalIndex, int textureId, float[] transform, boolean isVertexCoordTransformUpDown, int angle)
    {
        if(fboInternalIndex >= 0 && -1 != textureId && transform != null)
        {
            // Output goes to a target sized by init's width and height, not by the input texture,
            // so the result always has the init size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[fboInternalIndex]);
            GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glUseProgram(mGLProgId);
            // The upside-down vertex buffer flips the picture vertically inside the framebuffer.
            GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, isVertexCoordTransformUpDown ? OpenGlUtils.VERTEXCOORD_BUFFER_UPDOWN : OpenGlUtils.VERTEXCOORD_BUFFER);
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);
            
            FloatBuffer mTextureBuffer = OpenGlUtils.TEXTURECOORD_BUFFER;
            if(90 == angle)
            {
                mTextureBuffer = OpenGlUtils.TEXTURECOORD_BUFFER_ROTATE90;
            }
            else if(270 == angle)
            {
                mTextureBuffer = OpenGlUtils.TEXTURECOORD_BUFFER_ROTATE270;
            }
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            // transform must hold at least 16 floats, read column-major because transpose is
            // false.
            GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, transform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The input is bound on unit 0 and the sampler uniform is set to 0 to match; changing
            // one requires changing the other.
            GLES20.glBindTexture(mTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Program, attributes, texture and framebuffer are reset to 0 so later filters on this
            // GL context start from default bindings.
            GLES20.glUseProgram(0);
            GLES20.glDisableVertexAttribArray(mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);

            GLES20.glBindTexture(mTextureTarget, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The result is now the framebuffer's 2D texture, which the caller uses in place of
            // the input id.
            textureId = mFramebufferTextures[fboInternalIndex];
        }
        return textureId;
    }

    @Override
    public void processData(MediaData mediaData)
    {
        if(mediaData != null)
        {
            // Rebuild happens on first use and whenever the input switches kind, for example an
            // OES frame followed by a 2D frame.
            if(!mIsInit || mIsOESTexture != mediaData.mIsOESTexture)
            {
                if(mGLProgId != -1)
                {
                    GLES20.glDeleteProgram(mGLProgId);
                }
                initInternal(mediaData.mIsOESTexture);
                mIsOESTexture = mediaData.mIsOESTexture;
            }

            OpenGlUtils.checkGlError(TAG + " processData begin");
            // mDataCoordTransformType 0 selects the flipped vertex buffer and any other value
            // draws unflipped; the returned id is the framebuffer texture, or the same input id
            // when internalRender skipped drawing.
            mediaData.mTextureId = internalRender(0, mediaData.mTextureId, mediaData.mTransform, (mediaData.mDataCoordTransformType == 0) ? true : false, mediaData.mRotateAngle);
            OpenGlUtils.checkGlError(TAG + " processData end");
        }
    }
}
