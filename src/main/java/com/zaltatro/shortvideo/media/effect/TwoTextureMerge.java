/*
 * Renders two textures side by side into an offscreen framebuffer, split at a vertical line. init
 * compiles the shader program, looks up its attribute and uniform locations, uploads the quad's
 * vertices and indices into GL buffers and creates a one-texture framebuffer. twoTextureMerge then
 * draws a full-frame quad that samples the left texture left of the split and the right texture
 * elsewhere, and returns the framebuffer's texture. destroy frees the program, buffers,
 * framebuffer and output texture, and acts only after init has completed.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.GlUtil;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TwoTextureMerge extends BaseFilter
{
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"+
            "varying vec2 textureCoordinate;\n"+
            "\n"+ "void main()\n"+
            "{\n"+"    textureCoordinate = position.zw;\n"+
            "\t gl_Position = vec4(position.xy, 0.0, 1.0);\n"+
            "}";
    /**
     * step returns 0 where x is below dividePercent and 1 elsewhere. With dividePercent 0.3, a
     * pixel at x 0.2 shows the left texture and one at x 0.5 the right, with a hard edge between
     * them.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTextureLeft;\n" +
                    "uniform sampler2D inputImageTextureRight;\n" +
                    "uniform float dividePercent;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 textureLeft = texture2D(inputImageTextureLeft, textureCoordinate);\n" +
                    "    lowp vec4 textureRight = texture2D(inputImageTextureRight, textureCoordinate);\n" +
                    "    float alphaBlend = step(dividePercent, textureCoordinate.x);\n" +
                    "    gl_FragColor = (1.0 - alphaBlend) * textureLeft + alphaBlend * textureRight;\n" +
                    "}";

    /**
     * Floats per vertex: the shader reads xy as the clip-space position and zw as the texture
     * coordinate.
     */
    private static final int VERTEX_LEN =  4;


    private String TAG = TwoTextureMerge.class.getSimpleName();
    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTextureLeft;
    private int mGLUniformTextureRight;
    private int mGLUniformDividePercent;
    private int[] mArrayBuffer = new int[1];
    private int[] mIndexBuffer = new int[1];

    /**
     * Four corners of the full viewport, each paired with the matching corner of texture space.
     */
    private final float[] mCoordArray = {
            -1.0f, -1.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Two triangles over those corners that together cover the whole quad.
     */
    private final short[] mIndexArray = { 0, 1, 2, 1, 3, 2 };
    /**
     * Direct buffers in native byte order so GL can read the data; 16 floats take 64 bytes.
     */
    private FloatBuffer mCoordArrayBuffer = ByteBuffer.allocateDirect(4 * mCoordArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private ShortBuffer mIndexArrayBuffer;

    public TwoTextureMerge()
    {
        // Rewinding to position 0 after put lets glBufferData read from the start.
        mCoordArrayBuffer.put(mCoordArray).position(0);
        mIndexArrayBuffer = ByteBuffer.allocateDirect(2 * mIndexArray.length).order(ByteOrder.nativeOrder()).asShortBuffer();
        mIndexArrayBuffer.put(mIndexArray).position(0);
    }

    @Override
    public BaseParam getParam()
    {
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI api)
    {
        if(textureWidth <= 0 || textureHeight <= 0 || api == null)
        {
            return ;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = api;
        mFilterInitParam.nTextureWidth = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mTextureWidth, mTextureHeight);
        mTextureDataOutput.data = null;

        // Attribute and uniform locations belong to this program, so they are read right after it
        // is built.
        mGLProgId = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTextureLeft = GLES20.glGetUniformLocation(mGLProgId, "inputImageTextureLeft");
        mGLUniformTextureRight = GLES20.glGetUniformLocation(mGLProgId, "inputImageTextureRight");
        mGLUniformDividePercent = GLES20.glGetUniformLocation(mGLProgId, "dividePercent");
        // Sizes are in bytes: 16 floats times 4 and 6 shorts times 2.
        mArrayBuffer[0] = generateArrayBuffer(mCoordArrayBuffer.limit() * 4, mCoordArrayBuffer, GLES20.GL_DYNAMIC_DRAW, GLES20.GL_ARRAY_BUFFER);
        mIndexBuffer[0] = generateArrayBuffer(mIndexArrayBuffer.limit() * 2, mIndexArrayBuffer, GLES20.GL_DYNAMIC_DRAW, GLES20.GL_ELEMENT_ARRAY_BUFFER);

        // The framebuffer is created only when none exists, so a second init without destroy
        // reuses the first one at its old size.
        if(mFramebuffers == null && mFramebufferTextures == null)
        {
            mFBOLen = 1;
            mFramebuffers = new int[mFBOLen];
            mFramebufferTextures=new int[mFBOLen];
            OpenGlUtils.createFrameBuffer(mTextureWidth, mTextureHeight, mFramebuffers,	mFramebufferTextures, mFBOLen);
        }

        mIsInit = true;

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy()
    {
        if(mIsInit)
        {
            GLES20.glDeleteProgram(mGLProgId);
            deleteArrayBuffer(mArrayBuffer);
            deleteArrayBuffer(mIndexBuffer);
            // The framebuffer fields are nulled so a later init creates a new one.
            if(mFBOLen>0 && mFramebuffers!=null && mFramebufferTextures!=null)
            {
                OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                mFBOLen=0;
                mFramebuffers=null;
                mFramebufferTextures=null;
            }
            if(mTextureDataOutput.textureID != -1)
            {
                OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
                mTextureDataOutput.textureID = -1;
            }
            mIsInit = false;
        }
    }

    /**
     * Needs init to have run first, since it reads mFramebuffers. The returned texture belongs to
     * this object and is overwritten by the next call, so callers must use it before merging
     * again.
     */
    public int twoTextureMerge(int textureLeft, int textureRight, float dividePercent) {
        // 按分割比例合并左右两个纹理
        OpenGlUtils.checkGlError(TAG + " processData end");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFramebufferTextures[0]);
        // The viewport matches the framebuffer texture size set in init.
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // 指定使用此着色器程序对物体进行绘制
        GLES20.glUseProgram(mGLProgId);

        GLES20.glUniform1f(mGLUniformDividePercent, dividePercent);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer[0]);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mArrayBuffer[0]);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        // Stride 0 with 4 floats per vertex reads the packed values from offset 0 of the bound
        // array buffer.
        GLES20.glVertexAttribPointer(mGLAttribPosition, VERTEX_LEN, GLES20.GL_FLOAT,
                false, 0, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLeft);
        // Sampler uniforms take a texture unit number, so the left texture goes on unit 0 and the
        // right on unit 1.
        GLES20.glUniform1i(mGLUniformTextureLeft, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureRight);
        GLES20.glUniform1i(mGLUniformTextureRight, 1);

        // 6 indices, the two triangles in mIndexArray, read from the bound element buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, 0);

        // 清除之前进行的缓存操作
        GLES20.glUseProgram(0);
        // Unbinding afterwards returns drawing to the default framebuffer, so later GL work is not
        // affected by this pass.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        OpenGlUtils.checkGlError(TAG + " processData end");

        return mFramebufferTextures[0];
    }

    /**
     * Generates one buffer name, uploads pSize bytes from pBuffer to it and unbinds the target
     * before returning the name.
     */
    private int generateArrayBuffer(int pSize, Buffer pBuffer, int pUsage, int pTarget) {
        int[] buffer = new int[1];
        GLES20.glGenBuffers(1, buffer, 0);
        GLES20.glBindBuffer(pTarget, buffer[0]);
        GLES20.glBufferData(pTarget, pSize, pBuffer, pUsage);
        GLES20.glBindBuffer(pTarget, 0);
        return buffer[0];
    }

    private void deleteArrayBuffer(int[] arrayBuffer) {
        GLES20.glDeleteBuffers(1, arrayBuffer, 0);
    }
}
