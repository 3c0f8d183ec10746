/*
 * Defines the shared state and no-op lifecycle hooks that each concrete filter overrides: init
 * creates the engine filter and output texture, updateParam stores and pushes settings,
 * processData renders one frame, and destroy releases resources. The init, set and render
 * parameter objects, the two input slots and the single output slot are allocated once per
 * instance and refilled on every call. Concurrent calls on one instance would therefore overwrite
 * each other's parameters.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterInitParam;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.base.RenderParam;
import com.zaltatro.shortvideo.media.effect.base.TextureData;

/**
 * 滤镜的基类
 */
public class BaseFilter {
    /**
     * 是否初始化了
     */
    protected boolean mIsInit = false;
    /**
     * 此滤镜使用的参数引用
     */
    protected BaseParam mBaseParam = null;
    /**
     * 滤镜类型
     */
    protected int mFilterType = -1;
    /**
     * 滤镜使用的参数是否设置过，true：已设置，false：未设置
     */
    protected boolean mParamIsSet = false;
    /**
     * 纹理宽度
     */
    protected int mTextureWidth = -1;
    /**
     * 纹理高度
     */
    protected int mTextureHeight = -1;
    /**
     * FBO
     */
    protected int[] mFramebuffers = null;
    /**
     * fbo对应的纹理ID数组
     */
    protected int[] mFramebufferTextures = null;
    protected int mFBOLen = -1;
    /**
     * 处理数据使用的接口
     */
    protected MediaEffectAPI mMediaEffectAPI;
    /**
     * 创建滤镜参数
     */
    protected FilterInitParam mFilterInitParam = new FilterInitParam();
    /**
     * 设置滤镜参数
     */
    protected FilterParam mFilterParam = new FilterParam();
    /**
     * 渲染滤镜参数
     */
    protected RenderParam mRenderParam = new RenderParam();
    /**
     * 渲染输入
     */
    protected TextureData mTextureDataInput[] = new TextureData[2];
    /**
     * 渲染输出
     */
    protected TextureData mTextureDataOutput = new TextureData();

    /**
     * Fills both input slots up front so subclasses can assign textureID and data without null
     * checks; the shown subclasses render with only slot 0.
     */
    public BaseFilter() {
        TextureData textureData0 = new TextureData();
        TextureData textureData1 = new TextureData();
        mTextureDataInput[0] = textureData0;
        mTextureDataInput[1] = textureData1;
    }

    /**
     * 更新滤镜参数
     *
     * @param param 更新的滤镜参数
     */
    public void updateParam(BaseParam param) {
    }

    /**
     * 获取滤镜参数
     *
     * @return 返回滤镜参数
     */
    public BaseParam getParam() {
        // Returns null here; subclasses that own a parameter object return it instead.
        return null;
    }

    /**
     * 获取滤镜是否初始化过
     *
     * @return true，已初始化；false，未初始化
     */
    public boolean getIsInit() {
        return mIsInit;
    }

    /**
     * 初始化滤镜
     *
     * @param textureWidth 输入纹理宽
     * @param textureHeight 输入纹理高
     * @param mediaEffectApi 调用接口的指针
     */
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectApi) {
    }

    /**
     * 设置纹理宽高
     *
     * @param textureWidth 输入纹理宽
     * @param textureHeight 输入纹理高
     */
    public void setTextureSize(int textureWidth, int textureHeight) {

    }

    /**
     * 销毁滤镜
     */
    public void destroy() {
        // Only clears the flag; subclasses that create engine filters or textures release them
        // before doing the same.
        mIsInit = false;
    }

    /**
     * 获取滤镜类型
     *
     * @return 返回滤镜类型
     */
    public int getFilterType() {
        return mFilterType;
    }

    /**
     * 处理数据
     *
     * @param data 输入参数
     */
    public void processData(MediaData data) {

    }
}
