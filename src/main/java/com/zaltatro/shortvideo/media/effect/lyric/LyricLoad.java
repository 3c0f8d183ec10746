/*
 * Parses a lyric file into timed rows, then prepares rows on a dedicated handler thread that owns
 * an offscreen EGL context shared with the caller's context. For each row it uploads a bitmap to a
 * texture and computes the row's layout and timing, keeping up to five prepared rows in a cache.
 * The render side calls GetLyricRenderRowInfo with a timestamp, which binary-searches the parsed
 * rows and polls the cache; if the cache is full or the loader has passed the end, it flushes the
 * cache and rewinds loading to the found row. mLock guards the cache and mCurrentIndex between the
 * two threads. init must queue EGL setup before any texture is loaded, and release tears down
 * textures, EGL and the thread.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricLoad {
	public static final String TAG = LyricLoad.class.getSimpleName();

	/**
	 * Passed to EglCore on the loader thread so that textures created there can be used from the
	 * caller's context.
	 */
	private EGLContext mSharedContext = null;
	private List<DynamicLyricParamNode> mDynamicLyricParamNodeList = null;
	private int mParamLen = 0;
	/**
	 * Prepared rows, at most MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM; entries are added and cleared
	 * only while holding mLock.
	 */
	private List<LyricRenderRowInfo> mLyricRenderRowInfoList = null;
	private Object mLock = new Object();
	private Object mInitReady = new Object();
	private Object mReleaseSyncLock = new Object();
	private EglCore mEglCore = null;
	private EGLSurface mEglSurface = null;
	private LyricThread mLyricThread = null;
	/**
	 * Next parsed row to load; loadResouceReal advances it and GetLyricRenderRowInfo rewinds it to
	 * mFindIndex when flushing.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set only by a successful commonBinarySearch.
	 */
	private int mFindIndex = 0;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private int mShowMode = 0;

	private static final int MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM = 5;

	/**
	 * start() builds the handler, so messages can be queued as soon as the constructor returns.
	 */
	public LyricLoad(String lyricFilePath) {
		mDynamicLyricParamNodeList = DynamicLyricTools.getLyricAnalysisRowInfo(lyricFilePath);
		mParamLen = mDynamicLyricParamNodeList.size();
		mLyricRenderRowInfoList = new ArrayList<LyricRenderRowInfo>();

		mLyricThread = new LyricThread(LyricThread.class.getSimpleName());
		mLyricThread.start();
	}

	public void init(EGLContext sharedContext, int surfaceWidth, int surfaceHeight) {
		mSharedContext = sharedContext;
		mSurfaceWidth = surfaceWidth;
		mSurfaceHeight = surfaceHeight;
		mLyricThread.init();
		MediaEffectLog.i(TAG, "init" + " surfaceWidth=" + surfaceWidth + " surfaceHeight=" + surfaceHeight);
	}

	public void release() {
		if (mLyricThread != null) {
			mLyricThread.release();
		}
	}

	/**
	 * Rows already in the cache keep coordinates computed from the old size, because nothing is
	 * flushed here.
	 */
	public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
		mSurfaceWidth = surfaceWidth;
		mSurfaceHeight = surfaceHeight;
		MediaEffectLog.i(TAG, "setSurfaceSize" + " surfaceWidth=" + surfaceWidth + " surfaceHeight=" + surfaceHeight);
	}

	public void setShowMode(int showMode) {
		mShowMode = showMode;
		// Cached rows were built with the previous mode, so they are flushed and reloaded.
		mLyricThread.releaseResource();
	}

	/**
	 * Needs rows sorted by time and not overlapping; both bounds are inclusive. Example rows
	 * [0,1000], [1000,2500], [2600,4000] with pts 2550: middle 1 has endTime 2500 < 2550, so low
	 * becomes 2; middle 2 has startTime 2600 > 2550, so high becomes 1 and the search fails
	 * because pts falls in a gap. An empty list gives high -1 and returns false.
	 */
	private boolean commonBinarySearch(long pts) {
		boolean ret = false;
		int low = 0;
		int high = mDynamicLyricParamNodeList.size() - 1;

		while (low <= high) {
			int middle = (low + high) / 2;
			DynamicLyricParamNode currentNode = mDynamicLyricParamNodeList.get(middle);
			if (currentNode.startTime > pts) {
				high = middle - 1;
			} else if (currentNode.endTime < pts) {
				low = middle + 1;
			} else {
				mFindIndex = middle;
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns null when pts lies in no row, or when no textured row is ready after 20 polls of 10
	 * ms each.
	 */
	public LyricRenderRowInfo GetLyricRenderRowInfo(long pts) {
		LyricRenderRowInfo lyricRenderRowInfo = null;
		boolean findRet = commonBinarySearch(pts);
		if (!findRet) {
			return lyricRenderRowInfo;
		}

		lyricRenderRowInfo = GetLyricRenderRowInfoInternal(pts);

		// Wait for the loader thread to produce the row, restarting loading from the found index when the cache is stale
		int currentTryFindCount = 0;
		while (lyricRenderRowInfo == null && currentTryFindCount < 20) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				MediaEffectLog.e(TAG, "GetLyricRenderRowInfo error=" + e.getMessage());
				break;
			}

			// A full cache with no match, or a loader past the end, means the cached rows cannot
			// cover pts. The flush message is queued before the load below, so the cache is
			// cleared before loading resumes from mFindIndex.
			if (mLyricRenderRowInfoList.size() >= MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM || (mCurrentIndex >= mParamLen)) {
				MediaEffectLog.i(TAG, "GetLyricRenderRowInfo send releaseResource msg" + " size=" + mLyricRenderRowInfoList.size() + " mCurrentIndex=" + mCurrentIndex + " mFindIndex=" + mFindIndex + " mParamLen=" + mParamLen + " pts=" + pts + " currentTryFindCount=" + currentTryFindCount);
				mLyricThread.releaseResource();
				synchronized (mLock) {
					mCurrentIndex = mFindIndex;
				}
			}

			mLyricThread.loadResource();

			lyricRenderRowInfo = GetLyricRenderRowInfoInternal(pts);
			currentTryFindCount++;
		}

		return lyricRenderRowInfo;
	}

	/**
	 * Linear scan under mLock; a row only counts once its texture exists.
	 */
	private LyricRenderRowInfo GetLyricRenderRowInfoInternal(long pts) {
		LyricRenderRowInfo lyricRenderRowInfo = null;

		synchronized(mLock) {
			for (int i = 0; i < mLyricRenderRowInfoList.size(); ++i) {
				LyricRenderRowInfo tmpLyricRenderRowInfo = mLyricRenderRowInfoList.get(i);
				if (pts >= tmpLyricRenderRowInfo.startTime && pts <= tmpLyricRenderRowInfo.endTime && tmpLyricRenderRowInfo.textureInfo != null) {
					lyricRenderRowInfo = tmpLyricRenderRowInfo;
					break;
				}
			}
		}

		return lyricRenderRowInfo;
	}

	/**
	 * All EGL and texture work runs on this thread; the public methods only queue messages and
	 * return at once.
	 */
	private class LyricThread extends HandlerThread implements Handler.Callback {
		private Handler mHandler = null;

		private static final int MSG_INIT = 1;
		private static final int MSG_LOAD_RESOURCE = 2;
		private static final int MSG_RELEASE_RESOURCE = 3;
		private static final int MSG_RELEASE = 4;

		public LyricThread(String name) {
			super(name);
		}

		@Override
		public synchronized void start() {
			super.start();
			// getLooper blocks until the new thread has a looper, so the handler can be created
			// right after super.start().
			mHandler = new Handler(getLooper(), this);
		}

		public void loadResource() {
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
		}

		public void releaseResource() {
			// Pending loads are dropped because they would fill a cache that is about to be
			// cleared.
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE_RESOURCE);
			mHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
		}

		public void release() {
			// Clears pending work so release runs next; a queued init is not removed.
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE);
			mHandler.sendEmptyMessage(MSG_RELEASE);
		}

		public void init() {
			mHandler.removeMessages(MSG_INIT);
			mHandler.sendEmptyMessage(MSG_INIT);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INIT:
					initInternal();
					break;
				case MSG_LOAD_RESOURCE:
					loadResourceInternal();
					break;
				case MSG_RELEASE_RESOURCE:
					releaseResourceInternal();
					break;
				case MSG_RELEASE:
					releaseInternal();
					// quit stops the looper after teardown, so later messages are not handled.
					interrupt();
					quit();
					break;
				default:
					break;
			}
			return true;
		}

		private void initInternal() {
			eglSetup();
			synchronized (mInitReady) {
				mInitReady.notify();
			}
		}

		/**
		 * Each message loads one row and queues another, so flush and release messages can run
		 * between rows; the chain stops when the cache is full or mCurrentIndex passes the last
		 * row.
		 */
		private void loadResourceInternal() {
			if (mLyricRenderRowInfoList.size() < MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM && mCurrentIndex >= 0 && mCurrentIndex <= mParamLen -1) {
				loadResouceReal();
				mHandler.removeMessages(MSG_LOAD_RESOURCE);
				mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
			}
		}

		private void releaseResourceInternal() {
			synchronized(mLock) {
				if (mLyricRenderRowInfoList != null && mLyricRenderRowInfoList.size()> 0) {
					MediaEffectLog.i(TAG, "releaseResourceInternal begin size=" + mLyricRenderRowInfoList.size());

					for (int i = 0; i < mLyricRenderRowInfoList.size(); ++i) {
						LyricRenderRowInfo lyricRenderRowInfo = mLyricRenderRowInfoList.get(i);
						// A texture ID of -1 means no texture was created.
						if (lyricRenderRowInfo != null && lyricRenderRowInfo.textureInfo != null && lyricRenderRowInfo.textureInfo.mTextureID != -1) {
							OpenGlUtils.deleteTexture(lyricRenderRowInfo.textureInfo.mTextureID);
						}
					}
					// Entries are removed after their textures are deleted, so none is left
					// pointing at a deleted texture.
					mLyricRenderRowInfoList.clear();
					MediaEffectLog.i(TAG, "releaseResourceInternal end");
				}
			}
		}

		private void releaseInternal() {
			// Textures are deleted while the context is still current, before the surface and EGL
			// are released.
			releaseResourceInternal();
			mEglCore.releaseSurface(mEglSurface);
			mEglCore.release();

			// Wakes any thread waiting on mReleaseSyncLock, then nulls it so the notify happens
			// only once.
			if (mReleaseSyncLock != null) {
				synchronized (mReleaseSyncLock) {
					if (mReleaseSyncLock != null) {
						mReleaseSyncLock.notify();
						mReleaseSyncLock = null;
					}
				}
			}

			MediaEffectLog.i(TAG, "releaseInternal");
		}
	}

	/**
	 * Builds one cache entry from mDynamicLyricParamNodeList at mCurrentIndex: curve types from
	 * the row's duration and mode, a texture from the row bitmap, coordinates from surface and
	 * texture size, rows that are then centred and timed. Adding the entry and advancing the index
	 * under mLock keeps them consistent for GetLyricRenderRowInfo.
	 */
	private void loadResouceReal() {
		synchronized (mLock) {
			DynamicLyricParamNode dynamicLyricParamNode = mDynamicLyricParamNodeList.get(mCurrentIndex);
			float durationTime = dynamicLyricParamNode.endTime - dynamicLyricParamNode.startTime;
			List<CurveType> curveTypeList = DynamicLyricTools.getCurveTypeArray(durationTime, mShowMode);

			LyricPositionRowInfo lyricPositionRowInfo = DynamicLyricTools.getLyricPositionRowInfo(dynamicLyricParamNode);
			TextureInfo textureInfo = new TextureInfo();
			OpenGlUtils.loadTexture(lyricPositionRowInfo.mBitmap, textureInfo);
			List<CoordInfo> coordInfoList = DynamicLyricTools.getCoordInfoList(mSurfaceWidth, mSurfaceHeight, textureInfo.mTextureWidth, textureInfo.mTextureHeight, lyricPositionRowInfo.mLyricPositionRowInfoInternalList, 12.0f);
			List<RowInfo> rowInfoList = DynamicLyricTools.getRowInfoList(coordInfoList, 16.0f, 16.0f, 70.0f);
			DynamicLyricTools.adjustCenterRowInfoList(rowInfoList);
			// Passes 500 when a curve list exists and 0 when it is null.
			DynamicLyricTools.calcTakeEffectTimeRowInfoList(rowInfoList, dynamicLyricParamNode.startTime, dynamicLyricParamNode.endTime, curveTypeList == null ? 0L : 500L, mShowMode);

			LyricRenderRowInfo lyricRenderRowInfo = new LyricRenderRowInfo();
			lyricRenderRowInfo.rowInfoList = rowInfoList;
			lyricRenderRowInfo.curveTypeList = curveTypeList;
			lyricRenderRowInfo.startTime = dynamicLyricParamNode.startTime;
			lyricRenderRowInfo.endTime = dynamicLyricParamNode.endTime;
			lyricRenderRowInfo.textureInfo = textureInfo;

			mLyricRenderRowInfoList.add(lyricRenderRowInfo);
			MediaEffectLog.i(TAG, "loadResouceReal lyric=" + DynamicLyricTools.rowToString(dynamicLyricParamNode.row) + " mCurrentIndex=" + mCurrentIndex  + " mFindIndex=" + mFindIndex + " size=" + mLyricRenderRowInfoList.size() + " startTime=" + lyricRenderRowInfo.startTime + " endTime=" + lyricRenderRowInfo.endTime);
			mCurrentIndex++;
		}
	}

	private void eglSetup() {
		mEglCore = new EglCore(mSharedContext, 1);
		// The 540x960 surface serves only to make the context current for texture uploads.
		mEglSurface = mEglCore.createOffscreenSurface(540, 960);
		mEglCore.makeCurrent(mEglSurface);
	}
}
