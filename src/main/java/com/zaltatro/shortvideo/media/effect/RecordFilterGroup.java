/*
 * Owns the MediaEffectAPI shared by its filters and runs each frame through a fixed chain: an OES
 * texture transform first, then each filter in mFilterList in iteration order, then a copy filter.
 * init creates the API, points it at the resource directories, initializes the filters already
 * listed, and builds the two fixed filters. destory tears all of these down and drops the list,
 * with the API last. processData needs init to have run, because the fixed filters are created
 * there.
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

public class RecordFilterGroup extends FilterGroup {
	private final String TAG = RecordFilterGroup.class.getSimpleName();

	private OESTextureTransformFilter mOesTextureTransformFilter;
	private CopyFilter mCopyFilter;

	public RecordFilterGroup() {
		super();
		MediaEffectLog.i(TAG, "EditFilterGroup()");
	}

	@Override
	public void init(int width, int height) {
		OpenGlUtils.checkGlError(TAG + " init begin");

		mTextureWidth = width;
		mTextureHeight = height;

		// A new API is made on each init, and every filter initialized below receives this same
		// instance.
		mMediaEffectAPI = new MediaEffectAPI();
		mMediaEffectAPI.init();

		String gpuResLookupDir = FileUtils.buildDirPath(SvResManager.getInstance().getLookupDir());
		String gpuResWaterMark = SvResManager.getInstance().getWatermarkDir();
		String gpuResRootPath = SvResManager.getInstance().getTempRootPath();
		// path types: 4 lookup, 8 watermark, 0 root
		mMediaEffectAPI.setGlobalFilePath(4, gpuResLookupDir);
		mMediaEffectAPI.setGlobalFilePath(8, gpuResWaterMark);
		mMediaEffectAPI.setGlobalFilePath(0, gpuResRootPath);
		MediaEffectLog.i(TAG, "init lookupDir=" + gpuResLookupDir + " watermark=" + gpuResWaterMark
				+ " rootPath=" + gpuResRootPath);

		// With a null list no listed filters are initialized, but the OES transform and copy
		// filters are still created.
		if(mFilterList != null) {
			Iterator iterator = mFilterList.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				BaseFilter baseFilter = (BaseFilter)entry.getValue();
				if(baseFilter != null && false == baseFilter.getIsInit()) {
					baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
				}
			}
		}

		mOesTextureTransformFilter = new OESTextureTransformFilter();
		mOesTextureTransformFilter.init(width, height, mMediaEffectAPI);

		mCopyFilter = new CopyFilter();
		mCopyFilter.init(width, height, mMediaEffectAPI);

		OpenGlUtils.checkGlError(TAG + " init end");
		MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height + " mMediaEffectAPI=" + mMediaEffectAPI);
	}

	@Override
	public void destory() {
		OpenGlUtils.checkGlError(TAG + " destroy begin");

		if(mFilterList != null) {
			Iterator iterator = mFilterList.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				BaseFilter baseFilter = (BaseFilter)entry.getValue();
				// Only filters that report being initialized are destroyed.
				if(baseFilter != null && true == baseFilter.getIsInit()) {
					baseFilter.destroy();
				}
			}
			// With the list now null, later processData calls take the error branch.
			mFilterList.clear();
			mFilterList = null;
		}

		if(mOesTextureTransformFilter != null) {
			mOesTextureTransformFilter.destroy();
			mOesTextureTransformFilter = null;
		}

		if(mCopyFilter != null) {
			mCopyFilter.destroy();
			mCopyFilter = null;
		}

		// The API is destroyed after every filter that was given it.
		if(mMediaEffectAPI != null) {
			mMediaEffectAPI.destroy();
			mMediaEffectAPI = null;
		}


		OpenGlUtils.checkGlError(TAG + " destroy end");
		MediaEffectLog.i(TAG, "destroy");
	}

	@Override
	public boolean processData(MediaData mediaData) {
		OpenGlUtils.checkGlError(TAG + " processData begin");
		// A null mediaData also lands here, though the message names only the list.
		if(mFilterList == null || mediaData == null) {
			Log.e(TAG, "processData error mFilterList is null");
		} else {
			// Runs before the listed filters, which all work on the same mediaData object, so the
			// order of these calls is the order effects apply.
			mOesTextureTransformFilter.processData(mediaData);

			Iterator iterator = mFilterList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				BaseFilter baseFilter = (BaseFilter) entry.getValue();
				if(baseFilter != null) {
					baseFilter.processData(mediaData);
				}
			}

			// Runs after every listed filter, as the last step of the chain.
			mCopyFilter.processData(mediaData);
		}

		OpenGlUtils.checkGlError(TAG + " processData end");
		// Returns false on both the success and the error path.
		return false;
	}
}
