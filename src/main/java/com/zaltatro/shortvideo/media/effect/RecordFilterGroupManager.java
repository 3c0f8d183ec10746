/*
 * Front end for a RecordFilterGroup: it creates the group, initializes it with five effect
 * filters, and forwards each effect setting to UpdateParamTools with the group as target. mIsInit
 * gates processData and destroy, so frames passed before init or after destroy are dropped.
 * destroy nulls the group, so a later init finds no group and does nothing; the manager cannot be
 * reused.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.UpdateParamTools;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

public class RecordFilterGroupManager {
	private final String TAG = RecordFilterGroupManager.class.getSimpleName();

	/**
	 * Created in the constructor and set to null by destroy, and never recreated.
	 */
	private RecordFilterGroup mRecordFilterGroup = null;

	private boolean mIsInit = false;

	public RecordFilterGroupManager() {
		mRecordFilterGroup = new RecordFilterGroup();
	}

	public void init(int width, int height) {
		if(mRecordFilterGroup != null) {
			mRecordFilterGroup.init(width, height);

			// Filters are added in this order: beauty face, lookup, 2D sticker, big eye, thin
			// face. The group's processData runs them in its list's iteration order.
			BeautyFaceFilter beautyFaceFilter = new BeautyFaceFilter();
			mRecordFilterGroup.addFilter(beautyFaceFilter);

			LookupFilter lookupFilter = new LookupFilter();
			mRecordFilterGroup.addFilter(lookupFilter);

			Sticker2DFilter sticker2DFilter = new Sticker2DFilter();
			mRecordFilterGroup.addFilter(sticker2DFilter);

			BigEyeFilter bigEyeFilter = new BigEyeFilter();
			mRecordFilterGroup.addFilter(bigEyeFilter);

			ThinFaceFilter thinFaceFilter = new ThinFaceFilter();
			mRecordFilterGroup.addFilter(thinFaceFilter);

			// Set only when a group exists, so init after destroy leaves this false.
			mIsInit = true;

			MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height);
		}
	}

	public void destroy() {
		// Calling this before init, or twice, does nothing.
		if(mRecordFilterGroup != null && true == mIsInit) {
			mRecordFilterGroup.destory();
			mRecordFilterGroup = null;

			mIsInit = false;

			MediaEffectLog.i(TAG, "destroy");
		}
	}

	/******************************************************************************
	 美肌
	 *******************************************************************************/
	/**
	 *
	 * @param blurValue  磨皮强度
	 * @param whitenValue  美白程度
	 */
	public void setBeautyFaceParam(float blurValue, float whitenValue, String lookupImagePath) {
		// The setters do not check mIsInit; after destroy they pass a null group to
		// UpdateParamTools.
		UpdateParamTools.setBeautyFaceParam(blurValue, whitenValue, lookupImagePath, mRecordFilterGroup);
	}

	/******************************************************************************
	 大眼
	 *******************************************************************************/
	public void setBigEyeParam(float strength) {
		UpdateParamTools.setBigEyeParam(strength, mRecordFilterGroup);
	}

	/******************************************************************************
	 瘦脸
	 *******************************************************************************/
	public void setThinFaceParam(float strength) {
		UpdateParamTools.setThinFaceParam(strength, mRecordFilterGroup);
	}

	/******************************************************************************
	 滤镜
	 ******************************************************************************/
	public void filterSwitch(String fromLookupImagePath, float fromLookupAlpha, String toLookupImagePath, float toLookupAlpha, float mixAlpha) {
		// Forwards both lookup paths with their alphas and the mix factor between them unchanged;
		// no value is checked here.
		UpdateParamTools.filterSwitch(fromLookupImagePath, fromLookupAlpha, toLookupImagePath, toLookupAlpha, mixAlpha, mRecordFilterGroup);
	}

	/******************************************************************************
	 2D贴纸
	 *******************************************************************************/
	//动态2D贴纸
	public void setSticker2DFilter(String filePath, String paramFilePath) {
		UpdateParamTools.setSticker2DFilter(filePath, paramFilePath, mRecordFilterGroup);
	}

	/******************************************************************************
	 3D贴纸
	 ******************************************************************************/
	public void setSticker3DFilter(String dataPath, String bundlePath) {
		// init installs no 3D sticker filter, so this call only forwards the paths to
		// UpdateParamTools.
		UpdateParamTools.setSticker3DFilter(dataPath, bundlePath, mRecordFilterGroup);
	}

	/******************************************************************************
	 驱动接口
	 ******************************************************************************/
	public void processData(MediaData mediaData) {
		// When the group is missing or not initialized, the frame passes through untouched and
		// nothing is logged.
		if(mRecordFilterGroup != null && true == mIsInit) {
			mRecordFilterGroup.processData(mediaData);
		}
	}


}
