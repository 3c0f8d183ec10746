/*
 * Runs each frame through a chain of effects that all share one native effect API. init creates
 * and configures that API, initializes any registered filters not yet set up, and builds three
 * stages the group owns itself. A frame enters either as a texture through the OES transform
 * stage, or as I420 bytes converted to NV21 and uploaded by the NV21 stage. It then passes through
 * every filter in mFilterList and ends at the read-pixels stage, each step updating the same
 * MediaData. destory releases the filters, then the three stages, then the API.
 */
package com.zaltatro.shortvideo.media.effect;

import android.util.Log;

import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.Iterator;
import java.util.Map;

public class TranscodingFilterGroup extends FilterGroup{
	private final String TAG = TranscodingFilterGroup.class.getSimpleName();
	/**
	 * These three stages are held outside mFilterList, so the filter loops never reach them; they
	 * run only at the fixed points in the two process methods.
	 */
	private OESTextureTransformFilter mOesTextureTransformFilter;
	private ReadPixelsFilter mReadPixelsFilter;
	//yuv数据转换为纹理
	private NV21ToTextureFilter mNv21ToTextureFilter;
	
	public TranscodingFilterGroup(){
		MediaEffectLog.i(TAG, "TranscodingFilterGroup()");
	}

	/**
	 * The source size is used only by the NV21 stage, which receives raw frames; every other
	 * filter works at the scaled size.
	 */
	public void init(int nSrcTextureWidth, int nSrcTextureHeight, 
			int nScaledTextureWidth, int nScaledTextureHeight) {
		OpenGlUtils.checkGlError(TAG+" init begin");
		mTextureWidth = nScaledTextureWidth;
		mTextureHeight = nScaledTextureHeight;
		// A new API instance is created on every init, and every filter initialized here receives
		// this same instance.
		mMediaEffectAPI = new MediaEffectAPI();
		mMediaEffectAPI.init();

		// 资源路径设置
		String LookupDir = SvResManager.getInstance().getLookupDir();
		// Only the lookup directory is passed through buildDirPath; the watermark and root paths
		// are registered exactly as SvResManager returns them.
		LookupDir = FileUtils.buildDirPath(LookupDir);
		String Watermark = SvResManager.getInstance().getWatermarkDir();
		String RootPath = SvResManager.getInstance().getTempRootPath();
		
		mMediaEffectAPI.setGlobalFilePath(4, LookupDir);
		mMediaEffectAPI.setGlobalFilePath(8, Watermark);
		mMediaEffectAPI.setGlobalFilePath(0, RootPath);
		MediaEffectLog.i(TAG, "init lookupDir="+LookupDir + " watermark="+Watermark + " rootPath="+RootPath);
		
		// 初始化尚未初始化的滤镜
		if (mFilterList != null) {
			Map.Entry<Integer, BaseFilter> entry;
			Iterator<Map.Entry<Integer, BaseFilter>> iterator = mFilterList
					.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				BaseFilter filter = entry.getValue();
				if (null != filter) {
					// Filters added before init are set up here at the scaled size; filters
					// already initialized are skipped so they are not created twice.
					if (false == filter.getIsInit()) {
						filter.init(mTextureWidth, mTextureHeight,
								mMediaEffectAPI);
					}
				}
			}
		}
		
		/**OES纹理转换*/
		mOesTextureTransformFilter = new OESTextureTransformFilter();
		mOesTextureTransformFilter.init(nScaledTextureWidth, nScaledTextureHeight, mMediaEffectAPI);

		/**读取输出像素*/
		mReadPixelsFilter = new ReadPixelsFilter();
		mReadPixelsFilter.init(nScaledTextureWidth, nScaledTextureHeight, mMediaEffectAPI);
		
		/**YUV数据转换为纹理*/
		mNv21ToTextureFilter = new NV21ToTextureFilter();
		// The NV21 stage is sized to the source frame and learns the scaled output size through
		// its parameter object.
		mNv21ToTextureFilter.init(nSrcTextureWidth, nSrcTextureHeight, mMediaEffectAPI);
		NV21ToTextureParam param = new NV21ToTextureParam();
		param.mScaledTextureWidth = nScaledTextureWidth;
		param.mScaledTextureHeight = nScaledTextureHeight;
		mNv21ToTextureFilter.updateParam(param);
		
		OpenGlUtils.checkGlError(TAG+" init end");
		MediaEffectLog.i(TAG, "init srcTextureWidth="+nSrcTextureWidth + " srcTextureHeight="+nSrcTextureHeight + " mMediaEffectAPI="+mMediaEffectAPI);
	}

	@Override
	public void destory() {
		OpenGlUtils.checkGlError(TAG+" destroy begin");
		// 释放滤镜
		if (mFilterList != null) {
			Map.Entry<Integer, BaseFilter> entry;
			Iterator<Map.Entry<Integer, BaseFilter>> iterator = mFilterList
					.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				BaseFilter filter = entry.getValue();
				// Only initialized filters are destroyed; the map is then cleared and nulled, so
				// later process calls log an error and do nothing.
				if (null != filter && true == filter.getIsInit()) {
					filter.destroy();
				}
			}
			mFilterList.clear();
			mFilterList = null;
		}
		
		if(mOesTextureTransformFilter != null){
			mOesTextureTransformFilter.destroy();
			mOesTextureTransformFilter = null;
		}

		if(mReadPixelsFilter != null)
		{
			mReadPixelsFilter.destroy();
			mReadPixelsFilter = null;
		}
		
		if(mNv21ToTextureFilter != null) {
			mNv21ToTextureFilter.destroy();
			mNv21ToTextureFilter = null;
		}

		// The API goes last because filter destroy calls, such as destroyFilter in ThinFaceFilter,
		// still use it.
		if (mMediaEffectAPI != null) {
			mMediaEffectAPI.destroy();
			mMediaEffectAPI = null;
		}
		
		OpenGlUtils.checkGlError(TAG+" destroy end");
		MediaEffectLog.i(TAG, "destroy");
	}

	@Override
	public boolean updateParam(int nFilterID, BaseParam mParam){
		boolean result = false;
		// 103: 读取像素滤镜由本组单独管理
		if(103 == nFilterID && mReadPixelsFilter != null){
			result = true;
			mReadPixelsFilter.updateParam(mParam);
		}else {
			result = super.updateParam(nFilterID, mParam);
		}
		
		return result;
	}
	
	public boolean processTextureData(MediaData data){
		OpenGlUtils.checkGlError(TAG+" processData begin");
		boolean bIsChanged = false;
		if (null != mFilterList && null != data) {
			// The OES stage runs before the registered filters, so they all see its output.
			mOesTextureTransformFilter.processData(data);
			
			Map.Entry<Integer, BaseFilter> entry;
			Iterator<Map.Entry<Integer, BaseFilter>> iterator = mFilterList
					.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				BaseFilter filter = entry.getValue();
				if (null != filter) {
					filter.processData(data);
				}
			}
						
			// Runs after every registered filter, so it reads the image with all effects applied.
			mReadPixelsFilter.processData(data);
	
		} else {
			Log.e(TAG, "processTextureData error mFilterList is null");
		}
		OpenGlUtils.checkGlError(TAG+" processTextureData end");
		return bIsChanged;
	}
	
	public boolean processYuvData(MediaData data) {
		OpenGlUtils.checkGlError(TAG+" processYuvData begin");
		boolean bIsChanged = false;
		if (null != mFilterList && null != data) {
			//I420数据转换为NV21格式
			mMediaEffectAPI.i420ToNV21(data.mInputYuvBuffer.array(), data.mInputYuvBuffer.arrayOffset(), 
									   data.mWidth, data.mHeight, data.mStrideWidth, data.mStrideHeight, data.mOutputNV21Array);
			
			// Takes the place of the OES stage for byte input and turns the converted NV21 bytes
			// into the texture the filters read.
			mNv21ToTextureFilter.processData(data);
			
			Map.Entry<Integer, BaseFilter> entry;
			Iterator<Map.Entry<Integer, BaseFilter>> iterator = mFilterList
					.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				BaseFilter filter = entry.getValue();
				if (null != filter) {
					filter.processData(data);
				}
			}
						
			mReadPixelsFilter.processData(data);
	
		} else {
			Log.e(TAG, "processYuvData error mFilterList is null");
		}
		OpenGlUtils.checkGlError(TAG+" processYuvData end");
		return bIsChanged;
	}
}
