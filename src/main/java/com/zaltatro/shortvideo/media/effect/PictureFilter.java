/*
 * Composites an input frame over a generated background onto a canvas of the surface size.
 * updateParam stores a PictureParam and, whenever its surface size changes, recreates a
 * GaussFilter and two framebuffers at that size; processData needs both init and a prior
 * updateParam. For each frame whose size differs from the surface, pictureEffectRender fills
 * framebuffer 0 with a background (solid colour, a local image loaded from a path, or a blurred
 * copy of the input). processData then draws that background full-size into framebuffer 1 and the
 * input on top, fitted to the surface width and centred vertically. Framebuffer 1's texture and
 * the surface size then replace the MediaData's texture and dimensions.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

public class PictureFilter extends BaseFilter {

    private final String TAG = PictureFilter.class.getSimpleName();

    public static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n" + "{\n" + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;

    /**
     * Created by updateParam at surface size and used only for blur mode 2; stays null until a
     * surface size has been set.
     */
    private GaussFilter mGaussFilter = null;
    private GaussParam mGaussParam = null;
    /**
     * Reused each frame to pass the cropped input to mGaussFilter and to receive its output
     * texture.
     */
    private MediaData mGaussMediaData = null;
    /**
     * Cached background image for mode 1; an mTextureID of -1 means nothing is loaded.
     */
    private TextureInfo mTextureInfo = null;
    /**
     * Path the cached image came from; null forces a reload on the next mode 1 frame.
     */
    private String mCurrentImagePath = null;

    /**
     * Canvas size; starting at 0 lets the first updateParam with a non-zero size create the blur
     * filter and framebuffers.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Quad corners as (x,y) pairs in strip order: bottom-left, bottom-right, top-left, top-right.
     * cutLocalPicTexture overwrites them on each call and then refreshes the buffer below.
     */
    private float[] mCutPicVertexCoord = {-1.0f, -1.0f, 1.0f, -1.0f,
            -1.0f, 1.0f, 1.0f, 1.0f};
    private FloatBuffer mCutPicVertexCoordBuffer = OpenGlUtils
            .createFloatBuffer(mCutPicVertexCoord);

    public PictureFilter() {
        super();
        mFilterType = 100;
        mBaseParam = new PictureParam();
        mGaussParam = new GaussParam();
        mGaussMediaData = new MediaData();
        mTextureInfo = new TextureInfo();
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        if (baseParam != null) {
            ((PictureParam) mBaseParam)
                    .copyValueFrom((PictureParam) baseParam);
            if (mSurfaceWidth != ((PictureParam) mBaseParam).mSurfaceWidth
                    || mSurfaceHeight != ((PictureParam) mBaseParam).mSurfaceHeight) {
                mSurfaceWidth = ((PictureParam) mBaseParam).mSurfaceWidth;
                mSurfaceHeight = ((PictureParam) mBaseParam).mSurfaceHeight;
                // Blur filter and framebuffers depend only on surface size, so repeating the same
                // size keeps them and a new size rebuilds both.
                if (mGaussFilter != null) {
                    mGaussFilter.destroy();
                }
                mGaussFilter = new GaussFilter();
                // Passes whatever API init stored, which is null if init has not yet run.
                mGaussFilter.init(mSurfaceWidth, mSurfaceHeight,
                        mMediaEffectAPI);
                if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
                    OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                    mFBOLen = 0;
                    mFramebuffers = null;
                    mFramebufferTextures = null;
                }
                if (mFramebuffers == null && mFramebufferTextures == null) {
                    mFBOLen = 2;
                    mFramebuffers = new int[mFBOLen];
                    mFramebufferTextures = new int[mFBOLen];
                    OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight,
                            mFramebuffers, mFramebufferTextures, mFBOLen);
                }
            }
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        // Returns a copy, so changes by the caller reach the filter only when passed back through
        // updateParam.
        PictureParam cloneParam = new PictureParam();
        cloneParam.copyValueFrom((PictureParam) mBaseParam);
        return cloneParam;
    }

    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
        if (width > 0 && height > 0 && mediaEffectAPI != null) {
            mTextureWidth = width;
            mTextureHeight = height;
            mMediaEffectAPI = mediaEffectAPI;
            mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId,
                    "position");
            mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId,
                    "inputImageTexture");
            mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId,
                    "inputTextureCoordinate");
            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;
            mIsInit = true;
        }
    }

    @Override
    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    @Override
    public void destroy() {
        // Frees program, blur filter, framebuffers and cached image, and zeros the surface size so
        // the next updateParam rebuilds everything.
        GLES20.glDeleteProgram(mGLProgId);
        if (mGaussFilter != null) {
            mGaussFilter.destroy();
            mGaussFilter = null;
        }
        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
        if (mTextureInfo != null && mTextureInfo.mTextureID != -1) {
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo.mTextureID = -1;
        }
        mCurrentImagePath = null;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mIsInit = false;
    }

    /**
     * Draws a texture into framebuffer fboIndex scaled to cover the whole surface with its aspect
     * ratio kept; the overflowing axis falls outside clip space and is cropped equally on both
     * sides. Returns that framebuffer's texture.
     */
    private int cutLocalPicTexture(int textureID, int textureWidth,
                                   int textureHeight, int fboIndex, boolean isNeedUpDown) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[fboIndex]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        GLES20.glUseProgram(mGLProgId);

        int targetSurfaceWidth = textureWidth;
        int targetSurfaceHeight = textureHeight;
        // Example: a 1000x500 texture on a 720x1280 surface has ratio 2.0 against 0.5625, so
        // height is fitted: target 2560x1280, scaleW about 3.556, giving x from about -3.556 to
        // 3.556 and y from -1 to 1.
        float maxRatio = (float) textureWidth / textureHeight;
        float viewportRatio = (float) mSurfaceWidth / mSurfaceHeight;
        if (viewportRatio > maxRatio) {
            targetSurfaceWidth = mSurfaceWidth;
            targetSurfaceHeight = (int) ((float) mSurfaceWidth * targetSurfaceHeight / textureWidth);
        } else {
            targetSurfaceHeight = mSurfaceHeight;
            targetSurfaceWidth = (int) ((float) mSurfaceHeight * targetSurfaceWidth / textureHeight);
        }

        float scaleW = (float) targetSurfaceWidth / mSurfaceWidth;
        float scaleH = (float) targetSurfaceHeight / mSurfaceHeight;
        // x and y are the per-side margins as fractions of the surface, negative when the image
        // overflows, then mapped from 0..1 into clip space -1..1.
        float x = (1 - scaleW) / 2;
        float y = (1 - scaleH) / 2;
        float xl = 2 * x - 1.0f;
        float xr = 2 * (1 -x) - 1.0f;
        float yufl = 2 * y - 1.0f;
        float ydfl = 2 * (1 -y) - 1.0f;
        mCutPicVertexCoord[0] = mCutPicVertexCoord[4] = xl;
        mCutPicVertexCoord[2] = mCutPicVertexCoord[6] = xr;
        mCutPicVertexCoord[1] = mCutPicVertexCoord[3] = yufl;
        mCutPicVertexCoord[5] = mCutPicVertexCoord[7] = ydfl;
        // Swapping top and bottom y flips the image vertically; the local image in mode 1 uses
        // this, the blurred input copy does not.
        if (isNeedUpDown) {
            mCutPicVertexCoord[1] = mCutPicVertexCoord[3] = ydfl;
            mCutPicVertexCoord[5] = mCutPicVertexCoord[7] = yufl;
        }
        OpenGlUtils.updateFloatBuffer(mCutPicVertexCoordBuffer, mCutPicVertexCoord);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT,
                false, 0, mCutPicVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2,
                GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return mFramebufferTextures[fboIndex];
    }

    private int pictureEffectRender(int textureId, int textureWidth, int textureHeight,
                                    int pictureEffectMode, float[] RGB, TextureInfo textureInfo, float gaussParam) {
        // Clearing framebuffer 0 to opaque black first means any unlisted mode still yields a
        // black background.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        int backTexture = mFramebufferTextures[0];
        switch (pictureEffectMode) {
            // 纯色背景
            case 0:
                // RGB must hold at least three components, each 0 to 1.0, as PictureParam
                // describes.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
                GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
                GLES20.glClearColor(RGB[0], RGB[1], RGB[2], 1.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                backTexture = mFramebufferTextures[0];
                break;
            // 本地图片背景
            case 1:
                // Needs an image already loaded into textureInfo; processData loads it before this
                // call when the mode is 1.
                backTexture = cutLocalPicTexture(textureInfo.mTextureID, textureInfo.mTextureWidth,
                        textureInfo.mTextureHeight, 0, true);
                break;
            // 模糊背景
            case 2:
                // The input is first cropped to cover the surface in framebuffer 0, then blurred
                // by mGaussFilter, whose output texture becomes the background; mGaussFilter must
                // already exist from updateParam.
                mGaussParam.mGaussParam = gaussParam;
                mGaussFilter.updateParam(mGaussParam);
                mGaussMediaData.mTextureId = cutLocalPicTexture(textureId, textureWidth, textureHeight, 0, false);
                mGaussMediaData.mWidth = textureWidth;
                mGaussMediaData.mHeight = textureHeight;
                mGaussFilter.processData(mGaussMediaData);
                backTexture = mGaussMediaData.mTextureId;
                break;
            default:
                break;
        }
        return backTexture;
    }

    /**
     * Draws a texture as a full quad over the given viewport into whatever framebuffer is bound;
     * the caller binds and unbinds it. Nothing is cleared, so each call layers over earlier draws.
     */
    private void processDataInternal(int textureId, int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(mGLProgId);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT,
                false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2,
                GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private boolean checkInputDataSize(int width, int height) {
        if (mSurfaceWidth == width && mSurfaceHeight == height) return true;
        return false;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (mIsInit && mediaData != null) {
            // Frames already at the surface size pass through unchanged, as do all frames before
            // updateParam has been called.
            if (mParamIsSet && (true != checkInputDataSize(mediaData.mWidth, mediaData.mHeight))) {
                OpenGlUtils.checkGlError(TAG + " processData begin");
                PictureParam pictureParam = (PictureParam) mBaseParam;
                // Loads only in mode 1 and only when the path differs from the cached one; the old
                // texture is deleted first so only one background image is held.
                if (1 == pictureParam.pictureEffectMode
                        && (mCurrentImagePath == null || !mCurrentImagePath.equals(pictureParam.localPicPath))) {
                    if (mTextureInfo.mTextureID != -1) {
                        OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
                    }
                    OpenGlUtils.loadTexture(pictureParam.localPicPath, mTextureInfo);
                    mTextureInfo.mRotateAngle = ImageUtil.getExifOrientation(pictureParam.localPicPath);
                    mCurrentImagePath = pictureParam.localPicPath;
                }
                int backTextureID = pictureEffectRender(mediaData.mTextureId,
                        mediaData.mWidth, mediaData.mHeight, pictureParam.pictureEffectMode, pictureParam.RGB,
                        mTextureInfo, pictureParam.gaussParam);
                // The background goes full-size into framebuffer 1 first, then the input is drawn
                // over it without clearing.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[1]);
                processDataInternal(backTextureID, 0, 0,
                        mSurfaceWidth, mSurfaceHeight);

                int viewportX = 0;
                // Example: a 1000x500 input on a 720x1280 surface has ratio 2.0, so viewportHeight
                // is 360 and viewportY is 0 - (360 - 1280) / 2 = 460, leaving 460-pixel bands
                // above and below. A taller input such as 500x1000 gives height 1440 and Y -80,
                // cropping top and bottom.
                float maxRatio =  (float) mediaData.mWidth / mediaData.mHeight;
                int viewportWidth = mSurfaceWidth;
                int viewportHeight = (int) Math.ceil(mSurfaceWidth / maxRatio);
                int viewportY = (int) Math.ceil(0 - (viewportHeight - mSurfaceHeight) / 2);
                processDataInternal(mediaData.mTextureId, viewportX, viewportY,
                        viewportWidth, viewportHeight);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // Later stages see the canvas texture and size rather than the original frame's.
                mediaData.mTextureId = mFramebufferTextures[1];
                mediaData.mWidth = mSurfaceWidth;
                mediaData.mHeight = mSurfaceHeight;
                OpenGlUtils.checkGlError(TAG + " processData end");
            }
        } else {
            // Logged only when the filter is uninitialised or mediaData is null; a missing param
            // skips the frame without a log.
            MediaEffectLog.e(TAG, "processData param is error mIsInit="
                    + mIsInit + " mParamIsSet=" + mParamIsSet);
        }
    }
}
