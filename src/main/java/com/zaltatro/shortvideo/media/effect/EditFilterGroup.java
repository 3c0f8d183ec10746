/*
 * Builds the edit-time filter chain. init creates one MediaEffectAPI, registers its resource
 * directories, initialises any filters already in mFilterList, and creates three private filters
 * that sit outside that map. processData runs the OES transform filter, then each filter in
 * mFilterList in the map's iteration order, then the screen filter, all on the same MediaData.
 * destory tears everything down and leaves mFilterList null, after which processData only logs an
 * error. init must run before processData, which uses the private filters that init creates.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.Iterator;
import java.util.Map;

public class EditFilterGroup extends FilterGroup {
    private final String TAG = EditFilterGroup.class.getSimpleName();
    /**
     * These three filters are held here rather than in mFilterList, so setTextureSize does not
     * resize them and destory releases them separately.
     */
    private ScreenFilter mScreenFilter;
    private UpDownFilter mUpDownFilter;
    private OESTextureTransformFilter mOesTextureTransformFilter;

    public EditFilterGroup() {
        super();
        MediaEffectLog.i(TAG, "EditFilterGroup()");
    }

    @Override
    public void init(int textureWidth, int textureHeight) {
        OpenGlUtils.checkGlError(TAG + " init begin");
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        // A new API instance is created on each init. Every filter initialised below is bound to
        // it, so it has to exist before any filter's init.
        mMediaEffectAPI = new MediaEffectAPI();
        mMediaEffectAPI.init();

        String lookUpFilePath = FileUtils.buildDirPath(SvResManager.getInstance().getLookupDir());
        String watermarkFilePath = SvResManager.getInstance().getWatermarkDir();
        String mediaEffectLibTempRootPath = SvResManager.getInstance().getTempRootPath();

        // 路径类型：4 = lookup，8 = 水印，0 = 临时根目录
        mMediaEffectAPI.setGlobalFilePath(4, lookUpFilePath);
        mMediaEffectAPI.setGlobalFilePath(8, watermarkFilePath);
        mMediaEffectAPI.setGlobalFilePath(0, mediaEffectLibTempRootPath);

        MediaEffectLog.i(TAG, "init lookupDir="+lookUpFilePath+" watermark="+watermarkFilePath+" rootPath="+mediaEffectLibTempRootPath);

        if (mFilterList != null) {
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                // Filters that are already initialised are skipped, so they keep the handles they
                // got earlier.
                if (baseFilter != null && false == baseFilter.getIsInit()) {
                    baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
                }
            }
        }

        mOesTextureTransformFilter = new OESTextureTransformFilter();
        mOesTextureTransformFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        mUpDownFilter = new UpDownFilter();
        mUpDownFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        mScreenFilter = new ScreenFilter();
        mScreenFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        OpenGlUtils.checkGlError(TAG + " init end");
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mMediaEffectAPI=" + mMediaEffectAPI);
    }

    /**
     * 设置纹理尺寸，并同步到组内所有滤镜
     * */
    public void setTextureSize(int width, int height) {
        // Stores the size for the group and forwards it to each filter in the map. After destory
        // the map is null, so only the fields change.
        mTextureWidth = width;
        mTextureHeight = height;

        if (mFilterList != null) {
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                if (baseFilter != null) {
                    baseFilter.setTextureSize(width, height);
                }
            }
        }
    }

    @Override
    public void destory() {
        OpenGlUtils.checkGlError(TAG + " destroy begin");

        if (mFilterList != null) {
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                // Only initialised filters are destroyed. The map is then dropped, so later calls
                // that check mFilterList do nothing.
                if (baseFilter != null && true == baseFilter.getIsInit()) {
                    baseFilter.destroy();
                }
            }

            mFilterList.clear();
            mFilterList = null;
        }

        if (mOesTextureTransformFilter != null) {
            mOesTextureTransformFilter.destroy();
            mOesTextureTransformFilter = null;
        }

        if (mUpDownFilter != null) {
            mUpDownFilter.destroy();
            mUpDownFilter = null;
        }

        if (mScreenFilter != null) {
            mScreenFilter.destroy();
            mScreenFilter = null;
        }

        // The API is destroyed last because filter destroy methods, such as CutToFilter's, release
        // their native handles through it.
        if (mMediaEffectAPI != null) {
            mMediaEffectAPI.destroy();
            mMediaEffectAPI = null;
        }

        OpenGlUtils.checkGlError(TAG + " destroy end");
        MediaEffectLog.i(TAG, "destroy");
    }

    @Override
    public boolean updateParam(int filterType, BaseParam param) {
        boolean result = false;
        // 106：屏幕滤镜，由本组单独持有
        if (106 == filterType && mScreenFilter != null) {
            mScreenFilter.updateParam(param);
            result = true;
        } else {
            result = super.updateParam(filterType, param);
        }

        return result;
    }

    @Override
    public boolean processData(MediaData mediaData) {
        OpenGlUtils.checkGlError(TAG + " processData begin");
        if (mFilterList != null && mediaData != null) {
            // This runs before the map's filters, and the screen filter runs after them, so each
            // stage works on the MediaData left by the stage before.
            mOesTextureTransformFilter.processData(mediaData);

            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                if (baseFilter != null) {
                    baseFilter.processData(mediaData);
                }
            }
            mScreenFilter.processData(mediaData);
        } else {
            MediaEffectLog.e(TAG, "processData error mFilterList is null");
        }

        OpenGlUtils.checkGlError(TAG + " processData end");
        // Always returns false, whatever the filters did.
        return false;
    }
}
