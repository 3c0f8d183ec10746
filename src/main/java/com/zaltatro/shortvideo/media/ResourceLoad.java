/*
 * Keeps a small window of GL textures, loaded from the image paths in an animation parameter list,
 * on a background thread with its own EGL context shared with the caller's. Callers publish the
 * list with AddResource and then call GetTexture with a pts. GetTexture stores that pts in
 * mCurrentPts and wakes the loader. The loader clears the cache and loads up to five consecutive
 * entries, starting at the one that covers that pts and wrapping to the list start. mLock guards
 * the list and the cache between the two threads, and release blocks until the loader has deleted
 * its textures and torn down EGL.
 */
package com.zaltatro.shortvideo.media;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoad{
	public static final String TAG = ResourceLoad.class.getSimpleName();

	private AnimationParam mAnimationParam=null;
	private long mCurrentPts=0;
	/**
	 * Cap on textures loaded per refill; the loader sleeps while mCurrentCacheCount is at or above
	 * it.
	 */
	private final int MAX_CACHE_COUNT = 5;
	/**
	 * Starting at the cap makes the loader wait on its first pass until AddResource or GetTexture
	 * wakes it.
	 */
	private int mCurrentCacheCount = MAX_CACHE_COUNT;
	private List<TextureCache> mTextureCacheList = null;
	/**
	 * Position in the animation list where the next load begins; the binary search sets it and the
	 * fill loop advances it with wraparound.
	 */
	private int mCurrentTextureCacheIndex = 0;
	
	private ResourceLoadThread mResourceLoadThread = null;
	private Object mLock = new Object();
	private EglCore mEglCore=null;
	private EGLContext mSharedContext = null;
	private EGLSurface mEglSurface=null;
	/**
	 * release waits on this lock until the loader thread has finished its teardown.
	 */
	private Object mReleaseSyncLock=new Object();
	
	public ResourceLoad(EGLContext sharedcontext){
		mAnimationParam=new AnimationParam();
		mTextureCacheList = new ArrayList<TextureCache>();
		mSharedContext=sharedcontext;
		// The loader starts at once, and the EGL context is created on that thread, not here.
		mResourceLoadThread=new ResourceLoadThread();
		mResourceLoadThread.start();
	}
	
	public void AddResource(AnimationParam animationParam){
		synchronized(mLock){
			mAnimationParam.copyValueFrom(animationParam);
			mResourceLoadThread.notifyOfContinueCreate();
		}
	}
	
	/**
	 * Deletes every cached texture with a valid ID and empties the list. Resetting the count to
	 * zero lets the loader's fill loop run again. It is called from the loader thread, which has
	 * the GL context current.
	 */
	public void clear(){
		if(null!=mTextureCacheList){
			for(int i=0;i<mTextureCacheList.size();i++){
				TextureCache item=mTextureCacheList.get(i);
				if(null!=item){
					if(null!=item.textureInfo&&-1!=item.textureInfo.mTextureID){
						OpenGlUtils.deleteTexture(item.textureInfo.mTextureID);
					}
					item.startTime=-1;
					item.endTime=-1;
					item.path=null;
					item.sourceIndex=-1;
				}
			}
			
		}
		mTextureCacheList.clear();
		mCurrentCacheCount = 0;
	}
	
	public void release(){
		MediaEffectLog.i(TAG, "release begin");
		synchronized (mReleaseSyncLock) {
			try {
				mResourceLoadThread.interrupt();
				mResourceLoadThread=null;
				mReleaseSyncLock.wait();
			} catch (InterruptedException e) {
				MediaEffectLog.e(TAG, "release error="+e.toString());
			}
		}
		MediaEffectLog.i(TAG, "release end");
	}
	
	/**
	 * Returns the first cached texture whose start-to-end range contains pts, or -1 on a miss;
	 * sourceIndex plays no part in the match.
	 */
	private int GetTextureInternal(long pts,int sourceIndex){
		int ret = -1;
		synchronized(mLock){
			TextureCache item;
			for(int i=0;i<mTextureCacheList.size();i++){
				item=mTextureCacheList.get(i);
				if(pts>=item.startTime&&pts<=item.endTime&&null!=item.textureInfo){
					ret = item.textureInfo.mTextureID;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns -1 at once when pts lies outside the whole list's span. Otherwise it polls up to 20
	 * times, 10 ms apart (about 200 ms), waking the loader each time, and returns -1 if nothing
	 * was cached by then.
	 */
	public int GetTexture(long pts,int sourceIndex){
		int ret = -1;
		
		boolean inRange;
		synchronized(mLock){
			inRange=checkPtsInParamList(pts);
		}
		if(false==inRange){
			return ret;
		}
		
		// The loader reads this value as the starting point of its next refill.
		mCurrentPts=pts;
		ret=GetTextureInternal(pts,sourceIndex);
		int nTryFindCount = 0;
		// wait for the loader thread to cache the texture, at most 20 tries
		while(-1==ret){
			if(nTryFindCount >= 20){
				break;
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				MediaEffectLog.e(TAG, "GetTexture error="+e.getMessage());
				break;
			}
			// The loader waits only while the cache is full, so each wake makes it discard the
			// cache and rebuild it around mCurrentPts.
			mResourceLoadThread.notifyOfContinueCreate();
			ret=GetTextureInternal(pts,sourceIndex);
			nTryFindCount++;
		}
		return ret;
	}
	
	/**
	 * Checks pts only against the first start and the last end, so a pts in a gap between entries
	 * still passes; it relies on the list being in time order.
	 */
	private boolean checkPtsInParamList(long pts){
		if(null==mAnimationParam||null==mAnimationParam.mAnimationInternalParamList){
			return false;
		}
		
		int size=mAnimationParam.mAnimationInternalParamList.size();
		if(size>0){
			if(pts>=mAnimationParam.mAnimationInternalParamList.get(0).startTime&&pts<=mAnimationParam.mAnimationInternalParamList.get(size-1).endTime){
				return true;
			}else{
				MediaEffectLog.i(TAG, "checkPtsInParamList false pts="+pts+" mAnimationParam.mAnimationInternalParamList.get(0).startTime="+mAnimationParam.mAnimationInternalParamList.get(0).startTime+" mAnimationParam.mAnimationInternalParamList.get(size - 1).endTime="+mAnimationParam.mAnimationInternalParamList.get(size-1).endTime);
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Example: ranges 0-99, 100-199, 200-299 with pts 150 give low 0, high 2, mid 1, which
	 * contains pts, so the index becomes 1.
	 */
	private boolean commonBinarySearch(long pts){
		if(true==checkPtsInParamList(pts)){
			int low = 0;
			int high=mAnimationParam.mAnimationInternalParamList.size() - 1;
			boolean ret=false;
			int mid = -1;
			
			while (low <= high)
			{
				mid = (low + high)/2;
				AnimationParam.AnimationInternalParam midObject = mAnimationParam.mAnimationInternalParamList.get(mid);
				
				if(midObject.startTime > pts){//在前半部分查找
					high = mid - 1;
				}else if(midObject.endTime < pts){//在后半部分查找
					low = mid + 1;
				}else{
					ret=true;
					mCurrentTextureCacheIndex=mid;
					break;
				}
			}
			
			return ret;
		}else{
			return false;
		}
	}
	
	/**
	 * Searches circularly from the current index to the end, then from 0, for an entry that covers
	 * pts and has a non-empty path.
	 */
	private boolean updateCurrentTextureCacheIndex(long pts){
		if(null==mAnimationParam||null==mAnimationParam.mAnimationInternalParamList){
			return false;
		}
		
		int size=mAnimationParam.mAnimationInternalParamList.size();
		
		if(size>0){
			AnimationParam.AnimationInternalParam item;
			for(int i=mCurrentTextureCacheIndex;i<size;i++){
				item=mAnimationParam.mAnimationInternalParamList.get(i);
				if(null!=item){
					if(pts >= item.startTime && pts <= item.endTime && null != item.path && !item.path.equals("")){
						mCurrentTextureCacheIndex=i;
						return true;
					}
				}
			}
			
			for(int i=0;i<mCurrentTextureCacheIndex;i++){
				item=mAnimationParam.mAnimationInternalParamList.get(i);
				if(null!=item){
					if(pts >= item.startTime && pts <= item.endTime && null != item.path && !item.path.equals("")){
						mCurrentTextureCacheIndex=i;
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	private class ResourceLoadThread extends Thread{
		private final Object SYNC=new Object();
		
		ResourceLoadThread(){
			super(TAG);
		}
		
		public void notifyOfContinueCreate(){
			synchronized(SYNC){
				SYNC.notify();
			}
		}
		
		@Override
		public void run() {
			MediaEffectLog.i(TAG, "init begin");
			// The shared context makes the loaded textures visible to the caller's context; the
			// 10x10 offscreen surface exists only so the context can be made current.
			mEglCore=new EglCore(mSharedContext,1);
			mEglSurface=mEglCore.createOffscreenSurface(10, 10);
	        mEglCore.makeCurrent(mEglSurface);
	        MediaEffectLog.i(TAG, "init end");
			while(!isInterrupted()){
				try {
					synchronized(SYNC){
						if(mCurrentCacheCount >= MAX_CACHE_COUNT){
							SYNC.wait();
						}
					}
					
					synchronized(mLock){
						// rebuild the cache starting at the node that covers the current pts
						clear();
						boolean tmpRet=false;
						tmpRet=commonBinarySearch(mCurrentPts);
						
						if(true==tmpRet){
							int size=mAnimationParam.mAnimationInternalParamList.size();
							int endIndex=0;
							while(mCurrentCacheCount<MAX_CACHE_COUNT){
								AnimationParam.AnimationInternalParam item=mAnimationParam.mAnimationInternalParamList.get(mCurrentTextureCacheIndex);
								// A null entry or path ends this refill early, leaving fewer
								// textures cached.
								if(null==item||null==item.path){
									MediaEffectLog.e(TAG, "cache textureCache mAnimationParam.mAnimationInternalParamList error");
									break;
								}
								
								TextureCache textureCache=new TextureCache();
								textureCache.startTime=item.startTime;
								textureCache.endTime=item.endTime;
								textureCache.sourceIndex=item.sourceIndex;
								textureCache.textureInfo=new TextureInfo();
								
								// A failed load still counts toward the cap, so that slot stays
								// empty until the next refill.
								tmpRet=OpenGlUtils.loadTexture(item.path, textureCache.textureInfo);
								if(true==tmpRet){
									mTextureCacheList.add(textureCache);
								}
								mCurrentCacheCount++;
								endIndex=mCurrentTextureCacheIndex+1;
								// Example: with size 3 and a start at index 2, the loop loads
								// entries 2, 0, 1, 2, 0, so short lists cache some images more
								// than once.
								mCurrentTextureCacheIndex=endIndex>=size?0:endIndex;
							}
						}
					}
				} catch (InterruptedException e) {
					MediaEffectLog.e(TAG, "cache ResourceLoadThread run error="+e.toString());
					// Catching the exception clears the interrupt flag; setting it again makes the
					// while condition end the loop.
					interrupt();
				}
			}
			
			// Teardown runs here because the textures and EGL objects belong to this thread's
			// context.
			clear();
			if(null!=mEglCore){
				mEglCore.releaseSurface(mEglSurface);
				mEglCore.release();
				mEglCore=null;
			}
			
			synchronized (mReleaseSyncLock) {
				mReleaseSyncLock.notify();
			}
		}
	}
	
	/**
	 * A cached texture with the time range it covers; the loader fills every field except path.
	 */
	public static class TextureCache{
		public String path;
		public float startTime=-1.0f;
		public float endTime=-1.0f;
		public int sourceIndex=-1;
		public TextureInfo textureInfo=null;
	}
}
