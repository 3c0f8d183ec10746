/*
 * Composites each frame onto a solid-colour background in an offscreen framebuffer sized to a
 * target surface. updateParam copies the settings and creates a one-entry framebuffer whenever the
 * surface size changes. processData picks a background entry by the frame's source index, clears
 * the framebuffer to that entry's colour and draws the frame into the middle two thirds of the
 * height, scaled to cover that band. It then hands the framebuffer texture back in the frame,
 * together with the surface size. init compiles the pass-through shader program, and destroy frees
 * the program and the framebuffer.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * 动图背景、纯色背景滤镜
 */
public class GifBackFilter extends BaseFilter {
    private final String TAG = GifBackFilter.class.getSimpleName();

    /**
     * Pass-through shaders: positions are used as given, and the fragment shader only samples the
     * bound texture.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Target surface size; 0 until updateParam supplies one, and set back to 0 by destroy.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;

    /**
     * Quad corners as x,y pairs in triangle-strip order; renderSrcTexture rewrites these values
     * for each frame and refills the buffer from this array.
     */
    private float[] mCutVertexCoord = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private FloatBuffer mCutVertexCoordBuffer = OpenGlUtils.createFloatBuffer(mCutVertexCoord);

    public GifBackFilter() {
        mFilterType = 107;
        mBaseParam = new GifBackParam();
    }

    @Override
    public void updateParam(BaseParam param) {
        if (param != null) {
            ((GifBackParam) mBaseParam).copyValueFrom((GifBackParam) param);

            // Framebuffer work happens only when the size changes, so repeated updates with the
            // same size keep the existing framebuffer.
            if (mSurfaceWidth != ((GifBackParam) mBaseParam).mSurfaceWidth
                    || mSurfaceHeight != ((GifBackParam) mBaseParam).mSurfaceHeight) {
                mSurfaceWidth = ((GifBackParam) mBaseParam).mSurfaceWidth;
                mSurfaceHeight = ((GifBackParam) mBaseParam).mSurfaceHeight;

                if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
                    OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                    mFBOLen = 0;
                    mFramebuffers = null;
                    mFramebufferTextures = null;
                }

                // After the release above both arrays are null, so a fresh one-entry framebuffer
                // is created at the new surface size.
                if (mFramebuffers == null && mFramebufferTextures == null) {
                    mFBOLen = 1;
                    mFramebuffers = new int[mFBOLen];
                    mFramebufferTextures = new int[mFBOLen];
                    OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
                }
            }

            // Set whatever the entries contain; entries with a bad colour are caught per frame in
            // processData.
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        // Returns a deep copy, so a caller can edit it and pass it back to updateParam without
        // touching the stored settings.
        GifBackParam tmpParam = new GifBackParam();
        tmpParam.copyValueFrom((GifBackParam) mBaseParam);
        return tmpParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth > 0 && textureHeight > 0 && mediaEffectAPI != null) {
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;

            mMediaEffectAPI = mediaEffectAPI;

            mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
            mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
            mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");

            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;

            mIsInit = true;
        }
    }

    /**
     * Only records the size; the shader program and the framebuffer are unaffected.
     */
    @Override
    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);

        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }

        // Zeroing the size makes the next updateParam see a change and rebuild the framebuffer.
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mParamIsSet = false;
        mIsInit = false;
    }

    private void renderColorBack(float[] RGB) {
        // Alpha is fixed at 1, so the background is opaque; glClear is not limited by the
        // viewport, so the whole framebuffer gets the colour.
        GLES20.glClearColor(RGB[0], RGB[1], RGB[2], 1.0f);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private void renderGifBack(int imageTexture) {
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        GLES20.glUseProgram(mGLProgId);

        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
                OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                OpenGlUtils.TEXTURECOORD_BUFFER_UPDOWN);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void renderSrcTexture(int srcTexture, int srcWidth, int srcHeight) {
        int x = 0;
        // The band starts one sixth of the height from the bottom and is two thirds of the surface
        // high; for a 720x1280 surface that gives y=213 and height=853, leaving colour strips of
        // roughly equal size above and below.
        int y = (int)(mSurfaceHeight * 0.16666667f);
        int width = mSurfaceWidth;
        int height = (int)(mSurfaceHeight * 0.66666667f);
        GLES20.glViewport(x, y, width, height);

        //裁剪生效参数
        {
            GLES20.glUseProgram(mGLProgId);

            int picWidthTmp = srcWidth;
            int picHeightTmp = srcHeight;

            float picScale = (float)srcWidth / srcHeight;
            float surfaceScale = (float)width / height;

            // The image is scaled to cover the band: the axis on which the band is relatively
            // larger is matched, and the other axis overflows. Example: a 1080x1920 source in a
            // 720x853 band has picScale 0.5625 < 0.844, so the width becomes 720 and the height
            // 1920*720/1080=1280.
            if (surfaceScale > picScale) {
                picWidthTmp = width;
                picHeightTmp = (int) (picHeightTmp * (float)width / (float)srcWidth);
            } else {
                picWidthTmp = (int) (picWidthTmp * (float)height / (float)srcHeight);
                picHeightTmp = height;
            }

            float scaleW = (float)picWidthTmp / (float)width;
            float scaleH = (float)picHeightTmp / (float)height;
            float difW = (1.0f - scaleW) / 2.0f;
            float difH = (1.0f - scaleH) / 2.0f;

            // Fractions are mapped to normalized device coordinates. In the example scaleH is
            // about 1.5 and difH about -0.25, so y runs from about -1.5 to 1.5, and the part
            // outside -1..1 is clipped away, cropping the image to the band.
            float left = 2 * difW - 1.0f;
            float right = 2 * (1.0f - difW) - 1.0f;
            float top = 2 * difH - 1.0f;
            float down = 2 * (1.0f - difH) - 1.0f;


            // Even indices hold x and odd indices hold y; the corner order (left,top),
            // (right,top), (left,down), (right,down) forms the strip drawn with 4 vertices.
            mCutVertexCoord[0] = left;
            mCutVertexCoord[4] = left;
            mCutVertexCoord[2] = right;
            mCutVertexCoord[6] = right;
            mCutVertexCoord[1] = top;
            mCutVertexCoord[3] = top;
            mCutVertexCoord[5] = down;
            mCutVertexCoord[7] = down;
            OpenGlUtils.updateFloatBuffer(mCutVertexCoordBuffer, mCutVertexCoord);

            GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
                    mCutVertexCoordBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);

            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                    OpenGlUtils.TEXTURECOORD_BUFFER);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTexture);

            GLES20.glUniform1i(mGLUniformTexture, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * An entry is usable only with exactly three colour components, which renderColorBack reads as
     * red, green and blue.
     */
    private boolean gifBackParamCheck(GifBackParam.GifBackInternalParam param) {
        boolean ret = true;

        if (param.RGB == null || 3 != param.RGB.length) {
            ret = false;
        }

        return ret;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (mIsInit && mediaData != null) {
            if (mParamIsSet) {
                OpenGlUtils.checkGlError(TAG + " processData begin");

                GifBackParam tmpParam = (GifBackParam) mBaseParam;
                int gifBackParamListLen = tmpParam.mGifBackInternalParamList.size();

                // An empty list or a negative source index leaves the frame unchanged.
                if (gifBackParamListLen > 0 && mediaData.mSourceIndex >= 0) {
                    // Entries are reused cyclically, e.g. source index 5 with 3 entries picks
                    // entry 2.
                    GifBackParam.GifBackInternalParam gifBackTmp = tmpParam.mGifBackInternalParamList.get(mediaData.mSourceIndex % gifBackParamListLen);

                    if (gifBackParamCheck(gifBackTmp) == false) {
                        // A bad entry leaves this frame unchanged and stops processing for all
                        // later frames until updateParam is called again.
                        mParamIsSet = false;
                        return ;
                    }

                    // The framebuffer exists only if an earlier updateParam supplied a surface
                    // size different from the previous one, which starts at 0.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);

                    //布置背景
                    renderColorBack(gifBackTmp.RGB);

                    //渲染数据源
                    renderSrcTexture(mediaData.mTextureId, mediaData.mWidth, mediaData.mHeight);

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                    // The frame now points at the framebuffer texture and reports the surface
                    // size, so later stages see the composited image; the next frame overwrites
                    // this same texture.
                    mediaData.mTextureId = mFramebufferTextures[0];
                    mediaData.mWidth = mSurfaceWidth;
                    mediaData.mHeight = mSurfaceHeight;
                }

                OpenGlUtils.checkGlError(TAG + " processData end");
            }
        } else {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
        }
    }

}
