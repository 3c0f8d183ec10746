/*
 * Renders one input texture several times, stacked as equal horizontal strips in an offscreen
 * framebuffer sized to the OpenGL surface, and hands that framebuffer's texture on as the frame's
 * new texture. updateParam copies the settings and recreates the framebuffer whenever the surface
 * size changes. init builds the shader program and restores a framebuffer that destroy released.
 * processData picks the settings entry for the frame's source index and calls renderSplitScreen.
 * Frames pass through untouched until both init and updateParam have run.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

public class SplitScreenFilter extends BaseFilter {
    private final String TAG = SplitScreenFilter.class.getSimpleName();
    /**
     * Both sizes start at 0, so the first updateParam with a nonzero size counts as a size change
     * and creates the framebuffer.
     */
    private int mSurfaceWidth = 0; //OpenGL surface 宽
    private int mSurfaceHeight = 0; //OpenGL surface 高


    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;
    private FloatBuffer mVertexCoordBuffer; //顶点坐标


    /**
     * Positions pass straight through and only the xy of the texture coordinate is forwarded, so
     * all scaling comes from the corner positions computed in renderSplitScreen.
     */
    public static final String VERTEX_SHADER =
        "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";


    public static final String FRAGMENT_SHADER =
        "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public SplitScreenFilter() {
        mFilterType = 111;
        mBaseParam = new SplitScreenParam();
        mVertexCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        if (null == baseParam) return;
        ((SplitScreenParam) mBaseParam).copyValueFrom((SplitScreenParam) baseParam);
        if (mSurfaceWidth != ((SplitScreenParam) mBaseParam).mSurfaceWidth ||
            mSurfaceHeight != ((SplitScreenParam) mBaseParam).mSurfaceHeight) {
            mSurfaceWidth = ((SplitScreenParam) mBaseParam).mSurfaceWidth;
            mSurfaceHeight = ((SplitScreenParam) mBaseParam).mSurfaceHeight;
            // surface size changed: recreate the framebuffer
            if (mFBOLen > 0 &&
                mFramebuffers != null &&
                mFramebufferTextures != null) {
                OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                mFBOLen = 0;
                mFramebuffers = null;
                mFramebufferTextures = null;
            }
            if (mFramebuffers == null &&
                mFramebufferTextures == null) {
                mFBOLen = 1;
                mFramebuffers = new int[mFBOLen];
                mFramebufferTextures = new int[mFBOLen];
                OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight,
                    mFramebuffers, mFramebufferTextures, mFBOLen);
            }
        }
        // This is set even when the size is unchanged, so new strip settings apply on the existing
        // framebuffer.
        mParamIsSet = true;
    }

    @Override
    public BaseParam getParam() {
        // Returns a deep copy, so editing the result does not change the filter unless the object
        // is passed back through updateParam.
        SplitScreenParam param = new SplitScreenParam();
        param.copyValueFrom((SplitScreenParam) mBaseParam);
        return param;
    }

    @Override
    public void init(final int width, final int height, final MediaEffectAPI mediaEffectAPI) {
        if (width <= 0 ||
            height <= 0 ||
            null == mediaEffectAPI) return;
        mTextureWidth = width;
        mTextureHeight = height;
        mMediaEffectAPI = mediaEffectAPI;
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        // destroy() releases the framebuffer; rebuild it for the surface size already set.
        if (mParamIsSet &&
            mFramebuffers == null &&
            mFramebufferTextures == null) {
            mFBOLen = 1;
            mFramebuffers = new int[mFBOLen];
            mFramebufferTextures = new int[mFBOLen];
            OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight,
                mFramebuffers, mFramebufferTextures, mFBOLen);
        }
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;
        mIsInit = true;
    }

    @Override
    public void setTextureSize(final int textureWidth, final int textureHeight) {
        // Only records the size. The framebuffer follows the surface size from updateParam, and
        // renderSplitScreen takes the texture size from each frame instead.
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);
        if (mFBOLen > 0 &&
            mFramebuffers != null &&
            mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
        mIsInit = false;
    }

    /**
     * Draws the texture partCount times, each time into its own strip of the framebuffer. Each
     * copy is scaled to cover the strip while keeping the texture's aspect ratio, and the
     * overflowing dimension is cropped at the strip's edges. Returns the framebuffer texture,
     * which this filter keeps owning.
     */
    private int renderSplitScreen(final int textureId, final float textureWidth, final float textureHeight,
                                  final float partCount, final float anchorPointX,
                                  final float anchorPointY, final float scale) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        float glViewPortWidth = mSurfaceWidth;
        // Strip height is rounded to the nearest pixel. For example, a 1280-high surface with 3
        // parts gives 1280/3 + 0.5 = 427.17, which is cast to 427, so the strips start at y 0, 427
        // and 854.
        float glViewPortHeight = (int) ((mSurfaceHeight / partCount) + 0.5);

        float viewPortRatio = glViewPortWidth / glViewPortHeight;
        float textureRatio = textureWidth / textureHeight;

        float glFillPointX, glFillPointY;
        // Center-crop fill: one half-extent is 1 and the other is at least 1. Example: a 720x1280
        // surface with 2 parts gives 720x640 strips (ratio 1.125). A 720x1280 texture (ratio
        // 0.5625) lands here with fillY = (720/720*1280)/640 = 2, so only the middle half of the
        // frame shows.
        if (viewPortRatio > textureRatio) {
            glFillPointX = 1;
            glFillPointY = ((glViewPortWidth / textureWidth) * textureHeight) / glViewPortHeight;
        } else {
            glFillPointY = 1;
            glFillPointX = ((textureWidth / glViewPortWidth) * glViewPortHeight) / textureHeight;
        }

        float[] splitScreenVertexCoords = {
            // X, Y
            -glFillPointX, -glFillPointY,
            glFillPointX, -glFillPointY,
            -glFillPointX, glFillPointY,
            glFillPointX, glFillPointY
        };

        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, splitScreenVertexCoords);

        GLES20.glUseProgram(mGLProgId);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
            mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
            OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // The same quad is drawn once per strip and only the viewport moves. Because the GL
        // viewport origin is bottom-left, strip 0 is the bottom one.
        for (int i = 0; i < partCount; ++i) {
            GLES20.glViewport(0, (int) (i * glViewPortHeight), mSurfaceWidth, (int) glViewPortHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFramebufferTextures[0];
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit ||
            mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }
        if (!mParamIsSet) {
            return;
        }

        SplitScreenParam param = (SplitScreenParam) mBaseParam;
        int splitScreenInternalParamCount = param.mSplitScreenInternalParamList.size();

        // An empty list, or a source index outside the list, leaves the frame unchanged.
        if (splitScreenInternalParamCount <= 0 ||
            mediaData.mSourceIndex < 0 ||
            mediaData.mSourceIndex >= splitScreenInternalParamCount) {
            return;
        }

        // After the range check the remainder always equals mSourceIndex; for example, index 1
        // with 3 entries selects entry 1.
        int LoopCount = mediaData.mSourceIndex % splitScreenInternalParamCount;

        SplitScreenParam.SplitScreenInternalParam splitScreenInternalParam =
            param.mSplitScreenInternalParamList.get(LoopCount);
        int partCount = splitScreenInternalParam.partCount;
        int anchorPointX = splitScreenInternalParam.anchorPointX;
        int anchorPointY = splitScreenInternalParam.anchorPointY;
        float scale = splitScreenInternalParam.scale;
        // An entry that was never filled keeps partCount -1, and a scale below 1 is rejected; in
        // either case the frame passes through.
        if (partCount <= 0 || scale < 1.0f) {
            return;
        }
        OpenGlUtils.checkGlError(TAG + " processData begin");
        mediaData.mTextureId = renderSplitScreen(mediaData.mTextureId, mediaData.mWidth, mediaData.mHeight,
            partCount, anchorPointX, anchorPointY, scale);
        // The output is the surface-sized framebuffer texture, so the frame's size is updated to
        // match for whatever reads it next.
        mediaData.mWidth = mSurfaceWidth;
        mediaData.mHeight = mSurfaceHeight;
        OpenGlUtils.checkGlError(TAG + " processData end");
    }

}
