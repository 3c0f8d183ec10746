/*
 * Draws the lyric quads that are visible at each frame's time three times onto a copy of the
 * frame, giving a jittered, color-split shake. The effect uses its own GL program and framebuffer
 * instead of a native filter. init compiles the shaders, creates the output texture and the
 * framebuffer, and must run before processData. For each frame, processData copies the input into
 * the output texture and binds it as the render target with alpha blending on. Every 100 ms of PTS
 * it draws new random offsets, then draws all visible quads once per tint at that tint's offset.
 * The two 0.8-alpha tinted passes come first and the white pass lands on top.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.MediaEffectContext;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class DynamicLyricShakeFilter extends BaseFilter{
    private final String TAG = DynamicLyricShakeFilter.class.getSimpleName();
    /**
     * Holds the three tints in drawing order. Index i pairs with mDiffX[i] and mDiffY[i], so the
     * list and the offset arrays must stay the same length.
     */
    private List<LyricShakeParam> mLyricShakeParamList = null;
    MediaEffectContext  mMediaEffectContext   = null;
    private LyricLoad   mLyricLoad             = null;
    /**
     * Shader attribute and uniform locations, filled by init from the names in the shader strings.
     */
    private int         mGLAttribPosition      = 0;
    private int         mGLUniformTexture      = 0;
    private int         mGLAttribTextureCoordinate = 0;
    private int         mGLRgb                 = 0;
    private int         mGLAlpha               = 0;
    private int		    mGLProgId              = 0;
    /**
     * A single framebuffer name. processData attaches the output texture to it on each frame.
     */
    private int[]       mFrameBuffer           = new int[1];
    /**
     * These buffers are reused for every draw. updateFloatBuffer overwrites them per quad before
     * they are passed to the GPU.
     */
    private FloatBuffer mVertexCoordBuffer     = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
    private FloatBuffer mTextureCoordBuffer    = OpenGlUtils.createFloatBuffer(OpenGlUtils.TEXTURE_COORD);
    /**
     * Offset of each pass in normalized device coordinates, applied to every vertex of that pass.
     */
    private float[]     mDiffX                 = new float[3];
    private float[]     mDiffY                 = new float[3];
    /**
     * The 50 ms PTS bucket in which the offsets were last rolled. The -1 value never matches a
     * bucket of a non-negative PTS.
     */
    private long        mFlag                  = -1;

    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    /**
     * The output color is the rgb uniform with alpha equal to alpha times the texture's alpha.
     * Only the glyph shape of the lyric texture is kept, and its own color is replaced.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform vec3 rgb;\n" +
                    "uniform float alpha;\n" +
                    "void main()\n" +
                    "{\n" +
                    "     vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     gl_FragColor = vec4(rgb, alpha * color.a);\n" +
                    "}";

    public DynamicLyricShakeFilter(MediaEffectContext mediaEffectContext, LyricLoad lyricLoad) {
        // Only the type and param object are set here. This filter never calls createFilter or
        // setFilterParam.
        mFilterType = 31;
        mBaseParam = new DynamicLyricParam();
        mMediaEffectContext = mediaEffectContext;
        mLyricLoad = lyricLoad;
        initShakeParam();
    }

    /**
     * The tints are added as param3, param2, then param1, so the opaque white pass is drawn last
     * and covers the tinted ones.
     */
    private void initShakeParam() {
        mLyricShakeParamList = new ArrayList<LyricShakeParam>();

        LyricShakeParam param1 = new LyricShakeParam();
        param1.rgb = new float[3];
        param1.rgb[0] = 1.0f;
        param1.rgb[1] = 1.0f;
        param1.rgb[2] = 1.0f;
        param1.alpha = 1.0f;

        LyricShakeParam param2 = new LyricShakeParam();
        param2.rgb = new float[3];
        // Each 8-bit channel is divided by 255.f to land in the [0,1] range the shader expects.
        param2.rgb[0] = 253 / 255.f;
        param2.rgb[1] = 46 / 255.f;
        param2.rgb[2] = 86 / 255.f;
        param2.alpha = 0.8f;

        LyricShakeParam param3 = new LyricShakeParam();
        param3.rgb = new float[3];
        param3.rgb[0] = 37 / 255.f;
        param3.rgb[1] = 244 / 255.f;
        param3.rgb[2] = 238 / 255.f;
        param3.alpha = 0.8f;

        mLyricShakeParamList.add(param3);
        mLyricShakeParamList.add(param2);
        mLyricShakeParamList.add(param1);
    }

    /**
     * Uses the same arming rule as DynamicLyricFilter: the show flag is set and the offset is not
     * negative.
     */
    private boolean checkParam(DynamicLyricParam param) {
        return param.mLyricIsShow && (param.mLyricOffsetPts >= 0);
    }

    @Override
    public void updateParam(BaseParam param) {
        if (param == null) {
            return;
        }
        ((DynamicLyricParam)mBaseParam).copyValueFrom((DynamicLyricParam)param);
        if(!checkParam((DynamicLyricParam)mBaseParam)) {
            mParamIsSet = false;
        } else {
            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam(){
        return mBaseParam;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // On a bad size or a missing API, mIsInit stays false, so processData and destroy do
        // nothing.
        if (textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null) {
            return;
        }
        mTextureWidth  = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI	 = mediaEffectAPI;

        mFilterInitParam.nTextureWidth  = mTextureWidth;
        mFilterInitParam.nTextureHeight = mTextureHeight;
        // The input slots are cleared, but nothing else in this class reads them.
        mTextureDataInput[0].textureID = (-1);
        mTextureDataInput[0].data      = null;

        mTextureDataInput[1].textureID = (-1);
        mTextureDataInput[1].data = null;

        mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D,mTextureWidth,mTextureHeight);
        mTextureDataOutput.data = null;

        // The uniform and attribute names queried here must match the shader strings. If a name
        // does not match, the lookup returns -1.
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLRgb = GLES20.glGetUniformLocation(mGLProgId, "rgb");
        mGLAlpha = GLES20.glGetUniformLocation(mGLProgId, "alpha");

        // One framebuffer is created into mFrameBuffer[0], and destroy releases it.
        OpenGlUtils.createFrameBuffer(mFrameBuffer, 1);

        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        // Running destroy a second time does nothing, because mIsInit is false by then.
        if(mIsInit){
            if (mTextureDataOutput.textureID != -1) {
                OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
                mTextureDataOutput.textureID = -1;
            }
            GLES20.glDeleteProgram(mGLProgId);
            OpenGlUtils.releaseFrameBuffer(mFrameBuffer, 1);
            mIsInit = false;
        }
    }

    /**
     * Shifts every visible quad by diffX and diffY and draws it with the given tint and alpha into
     * the framebuffer the caller has bound. There is no failure path, so the result is always
     * true.
     */
    private boolean renderOneRowLyric(long currentPTS,
                                      List<RowInfo> rowInfoList,
                                      int lyricTextureID,
                                      float[] rgb,
                                      float alpha,
                                      float diffX,
                                      float diffY){
        //全部绘制
        for (int j = 0; j < rowInfoList.size(); j++) {
            List<CoordInfo> coordInfoList = rowInfoList.get(j).mCoordInfoList;
            for (int i = 0; i < coordInfoList.size(); i++) {
                CoordInfo info = coordInfoList.get(i);
                // Both time bounds are inclusive, as in DynamicLyricFilter.
                if (currentPTS < info.mStartTime || currentPTS > info.mEndTime) {
                    continue;
                }

                // The corners go in bottom-left, bottom-right, top-left, top-right order, which
                // GL_TRIANGLE_STRIP turns into two triangles that cover the quad.
                float[] vertex = new float[] {
                        info.mVertexCoordLeft + diffX, info.mVertexCoordDown + diffY,
                        info.mVertexCoordRight + diffX, info.mVertexCoordDown + diffY,
                        info.mVertexCoordLeft + diffX, info.mVertexCoordTop + diffY,
                        info.mVertexCoordRight + diffX, info.mVertexCoordTop + diffY
                };
                // The v values are paired crosswise: the texture Top value goes with the bottom
                // vertices. With the CoordInfo defaults, vertex y -1 samples v 1.
                float[] texture = new float[] {
                        info.mTextureCoordLeft, info.mTextureCoordTop,
                        info.mTextureCoordRight, info.mTextureCoordTop,
                        info.mTextureCoordLeft, info.mTextureCoordDown,
                        info.mTextureCoordRight, info.mTextureCoordDown,
                };

                // Each quad gets its own draw call.
                copyTexture(lyricTextureID, rgb, alpha, vertex, texture);
            }
        }
        return true;
    }

    /**
     * Draws one quad over the full texture-size viewport into whatever framebuffer is bound, so
     * binding and blend state are the caller's job.
     */
    public void copyTexture(int inputTextureID, float[] rgb, float alpha, float[] vertex, float[] texture) {
        GLES20.glUseProgram(mGLProgId);
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);

        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, vertex);
        // Each vertex has 2 floats, and a stride of 0 means they are tightly packed, matching the
        // 8-float arrays built in renderOneRowLyric.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        OpenGlUtils.updateFloatBuffer(mTextureCoordBuffer, texture);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glUniform3fv(mGLRgb, 1, rgb, 0);
        GLES20.glUniform1f(mGLAlpha, alpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureID);
        // The sampler reads unit 0, the unit activated just above.
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Turns off the attribute arrays and unbinds the texture, so later GL users do not inherit
        // this draw's state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void processData(MediaData data) {
        if (mIsInit && data != null && -1 !=  data.mTextureId
                && mParamIsSet && mLyricLoad != null) {
            //显示状态
            int showMode = ((DynamicLyricParam)mBaseParam).mLyricShowMode;
            //偏移时间戳
            long offsetPTS = ((DynamicLyricParam)mBaseParam).mLyricOffsetPts;
            //当前时间戳 = 数据时间戳 + 偏移时间戳
            long currentPTS = data.mTimestampMs + offsetPTS;
            LyricRenderRowInfo lyricRowInfo = mLyricLoad.GetLyricRenderRowInfo(currentPTS);
            if (lyricRowInfo == null) {
                // Resetting lets the first even bucket after a gap in the lyrics roll fresh
                // offsets.
                mFlag = -1;
                return;
            }
            List<RowInfo> rowInfoList = lyricRowInfo.rowInfoList;
            List<CurveType> curveTypeList = lyricRowInfo.curveTypeList;
            TextureInfo textureInfo = lyricRowInfo.textureInfo;
            if (rowInfoList == null || rowInfoList.size() <= 0) {
                return;
            }

            //把原数据拷贝到输出纹理上
            mMediaEffectContext.copyTexture(data.mTextureId, mTextureDataOutput.textureID, 0, 0,
                    mTextureWidth, mTextureHeight);

            boolean isSuccess = true;
            // Standard alpha blending lays each pass over the frame copy and over the passes
            // before it.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // Attaches the output texture, which already holds the frame copy, so all passes draw
            // into it.
            OpenGlUtils.framebufferBindTexture(mFrameBuffer[0], mTextureDataOutput.textureID);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
            // For example, PTS 1230 gives bucket 24, which is even and new, so offsets are rolled.
            // PTS 1260 gives bucket 25, which is odd, so the offsets are kept. New offsets
            // therefore come at most every 100 ms of PTS.
            long flag = currentPTS / 50;
            if (flag != mFlag && 0 == (flag % 2)) {
                float h = (float) Math.random() - 0.5f;
                float v = (float) Math.random() - 0.5f;
                // h and v lie in [-0.5, 0.5), so the two tinted passes move up to about ±0.011 in
                // x and ±0.0057 in y. The white pass moves up to about ±0.0075 and ±0.0038.
                mDiffX[0] = 0.0225f * h;
                mDiffY[0] = 0.0114f * v;

                h = (float) Math.random() - 0.5f;
                v = (float) Math.random() - 0.5f;
                mDiffX[1] = 0.0225f * h;
                mDiffY[1] = 0.0114f * v;

                h = (float) Math.random() - 0.5f;
                v = (float) Math.random() - 0.5f;
                mDiffX[2] = 0.015000001f * h;
                mDiffY[2] = 0.0075999997f * v;

                mFlag = flag;
            }

            // Pass i uses tint i and offset i, so three tints need three offsets.
            for (int i = 0; i < mLyricShakeParamList.size(); i++) {
                LyricShakeParam param = mLyricShakeParamList.get(i);
                isSuccess &= renderOneRowLyric(currentPTS, rowInfoList, textureInfo.mTextureID, param.rgb,
                        param.alpha, mDiffX[i], mDiffY[i]);
            }

            // Turns blending off and restores the default framebuffer so later filters start from
            // a known state.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The frame now points at the output texture, which the next processData call
            // overwrites.
            if(true == isSuccess){
                data.mTextureId = mTextureDataOutput.textureID;
            }
        }
    }
}
