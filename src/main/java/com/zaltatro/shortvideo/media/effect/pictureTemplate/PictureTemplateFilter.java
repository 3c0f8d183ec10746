/*
 * Builds each output frame from a list of still pictures and per-frame layout nodes. updateParam
 * checks the parameters and builds the resize filter, blur filter, one surface-sized framebuffer
 * and one texture slot per picture path. processData turns the frame timestamp and frame rate into
 * a node index and loads that node's picture into its slot on first use. It resizes the picture to
 * the surface and Gauss-blurs it as a full-screen background in the framebuffer. BlendFilter then
 * draws the sharp picture over it with the node's transform and directional blur. The framebuffer
 * texture becomes the frame's output, and the callback receives the picture index. init must run
 * before updateParam, because the blur filter is created with the MediaEffectAPI that init stores.
 */
package com.zaltatro.shortvideo.media.effect.pictureTemplate;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.api.effect.PictureTemplateFrameParamNode;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.GaussFilter;
import com.zaltatro.shortvideo.media.effect.GaussParam;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureTemplateFilter extends BaseFilter{

    private final String TAG = PictureTemplateFilter.class.getSimpleName();

    /*属性变量句柄*/
    private int mGLAttribPosition;
    private int mGLAttribTextureCoordinate;
    /*图片资源纹理指针*/
    private int mGLUniformTexture;
    /* 程序句柄 */
    private int mGLProgId;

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

    /**
     * There is one slot per picture path, indexed the same way. processData treats an mTextureID
     * of -1 as not yet loaded.
     */
    private TextureInfo[] mTextureInfoArray = null;
    //当前纹理数组对应的图片路径
    private List<String> mTexturePathList = null;
    //显示视窗的宽高
    private int mSurfaceWidth = 0;
    /**
     * These stay 0 until a valid updateParam, and destroy sets them back to 0. Either way, the
     * next valid updateParam takes the rebuild branch.
     */
    private int mSurfaceHeight = 0;
    //纹理缩放类
    private ResizeFilter mResizeFilter = null;
    //混合滤镜类
    private BlendFilter mBlendFilter = null;
    //高斯模糊滤镜类
    private GaussFilter mGaussFilter = null;
    //高斯模糊参数
    private GaussParam mGaussParam = null;

    public PictureTemplateFilter() {
        mFilterType = 113;
        mBaseParam = new PictureTemplateParam();
        mGaussParam = new GaussParam();
    }

    /**
     * All five conditions must hold: both lists non-empty and surface size and frame rate
     * positive. processData relies on this to divide by the frame rate and index the lists.
     */
    private boolean checkParam(PictureTemplateParam param) {
        if (param.pictureTemplateFrameParamNodeList == null
                || param.pictureTemplateFrameParamNodeList.size() <= 0
                || param.pictureTemplateImgFilePathList == null
                || param.pictureTemplateImgFilePathList.size() <= 0
                || param.mSurfaceWidth <= 0 || param.mSurfaceHeight <= 0
                || param.mFrameRate <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void updateParam(BaseParam param) {
        // A null update is ignored, and the previous parameters and resources stay in effect.
        if (param == null) {
            return;
        }
        ((PictureTemplateParam)mBaseParam).copyValueFrom((PictureTemplateParam)param);
        // Invalid values have already been copied in, but the resources are kept. processData
        // draws nothing until a valid update arrives.
        if (!checkParam((PictureTemplateParam)mBaseParam)) {
            mParamIsSet = false;
            return;
        }
        // Picture slots, resize and blur filters and the framebuffer are rebuilt only when the
        // surface size changes; picture slots are also rebuilt when the path list changes. Other
        // updates just replace the stored parameters. This block needs a current GL context.
        if (mSurfaceWidth != ((PictureTemplateParam)mBaseParam).mSurfaceWidth
                || mSurfaceHeight != ((PictureTemplateParam)mBaseParam).mSurfaceHeight) {
            resetTextureInfoArray();
            mSurfaceWidth = ((PictureTemplateParam)mBaseParam).mSurfaceWidth;
            mSurfaceHeight = ((PictureTemplateParam)mBaseParam).mSurfaceHeight;

            if (mResizeFilter != null) {
                mResizeFilter.destroy();
            }
            mResizeFilter = new ResizeFilter();
            mResizeFilter.init(mSurfaceWidth, mSurfaceHeight);

            if (mGaussFilter != null) {
                mGaussFilter.destroy();
            }
            mGaussFilter = new GaussFilter();
            // mMediaEffectAPI is only set by init, so calling updateParam first would pass it
            // unset.
            mGaussFilter.init(mSurfaceWidth, mSurfaceHeight, mMediaEffectAPI);
            mGaussParam.mGaussParam = 1.0f;
            mGaussFilter.updateParam(mGaussParam);

            // The old framebuffer is released first, so after this the second block always creates
            // exactly one framebuffer and texture at the new surface size.
            if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
                OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                mFBOLen = 0;
                mFramebuffers = null;
                mFramebufferTextures = null;
            }
            if (mFramebuffers == null && mFramebufferTextures == null) {
                mFBOLen = 1;
                mFramebuffers = new int[mFBOLen];
                mFramebufferTextures = new int[mFBOLen];
                OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
            }

        } else if (mTextureInfoArray == null
                || !((PictureTemplateParam) mBaseParam).pictureTemplateImgFilePathList.equals(mTexturePathList)) {
            // Same surface size: the slots are rebuilt if none exist yet or if the path list
            // differs element by element from the last snapshot.
            resetTextureInfoArray();
        }
        mParamIsSet = true;
    }

    /**
     * GL textures of loaded slots are deleted, then one empty slot is created per current path.
     * Every picture is therefore reloaded lazily in processData.
     */
    private void resetTextureInfoArray() {
        if (mTextureInfoArray != null) {
            for (TextureInfo textureInfo : mTextureInfoArray) {
                if (textureInfo != null && textureInfo.mTextureID != -1) {
                    OpenGlUtils.deleteTexture(textureInfo.mTextureID);
                }
            }
        }
        List<String> pathList = ((PictureTemplateParam) mBaseParam).pictureTemplateImgFilePathList;
        // A separate copy is kept, so the next equals check compares against the paths the slots
        // were built from rather than the live parameter list.
        mTexturePathList = new ArrayList<String>(pathList);
        mTextureInfoArray = new TextureInfo[pathList.size()];
        for (int i=0; i<mTextureInfoArray.length; i++){
            mTextureInfoArray[i] = new TextureInfo();
        }
    }

    /**
     * This returns a copy, so changing the returned object does not affect the filter until it is
     * passed back through updateParam.
     */
    @Override
    public BaseParam getParam() {
        PictureTemplateParam param = new PictureTemplateParam();
        param.copyValueFrom((PictureTemplateParam)mBaseParam);
        return param;
    }

    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
        // Bad arguments return silently and leave mIsInit false, which makes processData only log.
        if (width <=0 || height <= 0 || mediaEffectAPI == null) {
            return;
        }
        mTextureWidth = width;
        mTextureHeight = height;
        mMediaEffectAPI = mediaEffectAPI;

        //创建、编译、链接 shader
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        //获取 shader中attribute变量句柄
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");

        // Both base-class input slots are marked as holding no texture and no data.
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;

        /*Blend filter*/
        mBlendFilter = new BlendFilter();
        mBlendFilter.init();

        mIsInit = true;
    }

    /**
     * Only the stored texture size changes. Rendering uses the surface size from the parameters,
     * so nothing is rebuilt here.
     */
    @Override
    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    /**
     * This needs the same current GL context that created the program, textures and framebuffer.
     * Afterwards, init and updateParam must run again before processData draws.
     */
    @Override
    public void destroy() {
        /*删除程序*/
        GLES20.glDeleteProgram(mGLProgId);

        if (null != mResizeFilter) {
            mResizeFilter.destroy();
            mResizeFilter = null;
        }

        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }

        if (mTextureInfoArray != null) {
            for (int len = mTextureInfoArray.length, i = 0; i < len; i++) {
                TextureInfo textureInfo = mTextureInfoArray[i];
                if (textureInfo != null) {
                    if (textureInfo.mTextureID != -1) {
                        OpenGlUtils.deleteTexture(textureInfo.mTextureID);
                    }
                }
            }
            mTextureInfoArray = null;
        }
        mTexturePathList = null;
        // Zeroing the surface size ensures the next valid updateParam recreates the filters,
        // framebuffer and slots.
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mParamIsSet = false;

        if (mGaussFilter != null) {
            mGaussFilter.destroy();
            mGaussFilter = null;
        }

        if (mBlendFilter != null) {
            mBlendFilter.destroy();
            mBlendFilter = null;
        }

        mIsInit = false;
    }


    /**
     * The blurred picture is drawn as a full-viewport quad with no blending, so it fully replaces
     * the framebuffer contents and serves as the opaque background for blendRender.
     */
    private void backRender(int texture) {
        //视窗大小
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        //使用shader
        GLES20.glUseProgram(mGLProgId);

        // Load the vertex position
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        // Load the texture coordinates
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER_UPDOWN);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        // Bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // Draw texture
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void processData(MediaData mediaData) {
        if (mIsInit && mediaData != null) {
            // If the filter is initialised but has no valid parameters, the frame is left
            // untouched and nothing is logged.
            if (mParamIsSet) {
                OpenGlUtils.checkGlError(TAG + " processData begin");
                // 找出当前帧需要的图片参数
                PictureTemplateParam pictureTemplateParam = (PictureTemplateParam)mBaseParam;
                // Example: at 30 fps, a timestamp of 1000 ms gives 1000 / 33.33 = 30, so node 30
                // is used.
                int frameIdx = (int)(mediaData.mTimestampMs / (1000.0f / pictureTemplateParam.mFrameRate) );
                int nodeLen = pictureTemplateParam.pictureTemplateFrameParamNodeList.size();
                // Clamping holds the first node before time 0 and holds the last node once the
                // timestamp runs past the list.
                if (frameIdx < 0) {
                    frameIdx = 0;
                } else if (frameIdx >= nodeLen) {
                    frameIdx = nodeLen - 1;
                }
                PictureTemplateFrameParamNode frameParamNode = pictureTemplateParam.pictureTemplateFrameParamNodeList.get(frameIdx);

                //对某一层的图片加载到纹理上
                int layerIndex = frameParamNode.layerIndex;
                // The layer index wraps onto the slots. With 3 pictures, a layerIndex of 4 selects
                // slot 1 and path 1.
                layerIndex = layerIndex % mTextureInfoArray.length;
                TextureInfo textureInfo = mTextureInfoArray[layerIndex];
                // Each picture is uploaded once and cached until destroy() or a rebuild of the slots.
                if (-1 == textureInfo.mTextureID) {
                    OpenGlUtils.loadTexture(pictureTemplateParam.pictureTemplateImgFilePathList.get(layerIndex), textureInfo);
                }

                // The blur filter reads this frame holder and its result is taken back from
                // lastData.mTextureId. The resized texture is not owned here.
                MediaData lastData = new MediaData();
                //将图片调到合适的显示尺寸加载到纹理上
                lastData.mTextureId = mResizeFilter.resizeRender(textureInfo.mTextureID, textureInfo.mTextureWidth, textureInfo.mTextureHeight);

                //高斯模糊处理
                mGaussFilter.processData(lastData);

                /*在帧缓冲上 背景和前景混合*/
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
                //先绘制高斯模糊背景
                backRender(lastData.mTextureId);

                // 前景调整图片的旋转、平移、缩放参数，然后绘制
                mBlendFilter.blendRender(textureInfo.mTextureID, textureInfo.mTextureWidth, textureInfo.mTextureHeight,
                        mSurfaceWidth, mSurfaceHeight, frameParamNode.gaussAngleParam, frameParamNode.blurRadiusParam,
                        frameParamNode.rotateParam, frameParamNode.scaleParam, frameParamNode.translateXParam, frameParamNode.translateYParam);

                /*关闭帧缓冲*/
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                // Every frame returns the same framebuffer texture, so its contents are replaced
                // on the next processData call.
                mediaData.mTextureId = mFramebufferTextures[0];
                mediaData.mWidth = mSurfaceWidth;
                mediaData.mHeight = mSurfaceHeight;

                //回调当前使用的图片索引
                if (pictureTemplateParam.mPictureTemplateCallback != null) {
                    // The callback receives the wrapped slot index, which matches the position in
                    // the picture path list.
                    pictureTemplateParam.mPictureTemplateCallback.setPictureIndex(layerIndex);
                }

                OpenGlUtils.checkGlError(TAG + " processData end");
            } //if (mParamIsSet)
        } else {
            // This branch runs only when the filter is not initialised or mediaData is null.
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
        }
    }
}
