/*
 * Drives the transcoding effects for one output surface. The constructor creates the filter group,
 * a reusable MediaData and, when the lyric file exists, a lyric loader. init needs positive sizes
 * and a non-null group: it corrects the input size for orientation, fits it to the surface,
 * initializes the group, registers a fixed set of filters and sends surface sizes to the picture
 * and read-pixels stages. The set* methods pass changes to UpdateParamTools, and the two render
 * overloads fill the shared MediaData from a texture or a YUV buffer and run the group; all of
 * them do nothing until init succeeds. destroy nulls the group, so the manager cannot be
 * initialized again.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.EGLContext;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.ResourceLoad;
import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.UpdateParamTools;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.lyric.LyricLoad;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TranscodingFilterGroupManager {
	private final String TAG = TranscodingFilterGroupManager.class.getSimpleName();
	/**
	 * Created only in the constructor; init requires it non-null, so after destroy both init and
	 * render become no-ops.
	 */
	private  TranscodingFilterGroup mTranscodingFilterGroup = null;
	/**
	 * Set only at the very end of a successful init; every set* and render call checks it.
	 */
	private boolean mIsInit = false;
	/**
	 * Input size fitted inside the surface by scaleTextureSize; the group and the lyric setup use
	 * this size.
	 */
	private int mScaledTextureWidth = 0;
	private int mScaledTextureHeight = 0;
	private ResourceLoad mResourceLoad = null;
	//动态歌词
	private LyricLoad mLyricLoad = null;
	private MediaEffectContext mMediaEffectContext = null;
	/**
	 * Surface size handed to the picture-like parameter setters, unlike the scaled texture size.
	 */
	private int mSurfaceWidth=0;
	private int mSurfaceHeight=0;
	/**
	 * One instance reused for every frame; each render overload overwrites only its own fields, so
	 * the others keep values from earlier calls.
	 */
	private MediaData mMediaData;
	
	public TranscodingFilterGroupManager(String sLyricFilePath)	{
		mTranscodingFilterGroup = new TranscodingFilterGroup();
		mMediaData = new MediaData();
		// An empty, missing or null path leaves mLyricLoad null, and init then skips lyric setup.
		if(sLyricFilePath != null && !sLyricFilePath.equals("") 
				&& true == FileUtils.isFileExist(sLyricFilePath)) {
			mLyricLoad = new LyricLoad(sLyricFilePath);
		}
	}

	/**
	 * Fits the input inside the output while keeping the aspect ratio by dividing both sides by
	 * the larger ratio; inputs that already fit are never enlarged.
	 */
	private void scaleTextureSize(int nInputWidth, int nInputHeight, int nOutputWidth, int nOutputHeight){
		mScaledTextureWidth = nInputWidth;
		mScaledTextureHeight = nInputHeight;
		//输入宽或高超过输出宽高时，按比例缩小到输出范围内
		if(nInputWidth > nOutputWidth || nInputHeight > nOutputHeight) {
			float fWidthScale = (float)nInputWidth / nOutputWidth;
			float fHeightScale = (float)nInputHeight / nOutputHeight;
			// Example: 2000x1000 into 1000x1000 gives ratios 2.0 and 1.0, so both sides are
			// divided by 2.0, giving 1000x500; equal ratios take the else branch with the same
			// result.
			if(fWidthScale > fHeightScale){
				mScaledTextureWidth = (int)(nInputWidth / fWidthScale);
				mScaledTextureHeight = (int)(nInputHeight / fWidthScale);
			}else{
				mScaledTextureWidth = (int)(nInputWidth / fHeightScale);
				mScaledTextureHeight = (int)(nInputHeight / fHeightScale);
			}
		}
	}

	public void init(EGLContext context, int nTextureWidth, int nTextureHeight, int nWidth, int nHeight, int nOrientation) {
		// Any non-positive size leaves mIsInit false and allocates nothing.
		if(mTranscodingFilterGroup != null && nTextureWidth > 0 && nTextureHeight >0 && nWidth > 0 && nHeight >0 ){
			// 用于加载模板贴纸
			mResourceLoad = new ResourceLoad(context);
			if(mLyricLoad != null){
				mLyricLoad.init(context, nWidth, nHeight);
			}
			
			mMediaEffectContext = new MediaEffectContext();
			mMediaEffectContext.init();
			
			mSurfaceWidth = nWidth;
			mSurfaceHeight = nHeight;
			// 真实的输入纹理大小
			int nRealTextureWidth = nTextureWidth;
			int nRealTextureHeight = nTextureHeight;
			// The swap affects only the fitting calculation; the group still receives the
			// unswapped texture size as its source size.
			if (90 == nOrientation || 270 == nOrientation) {
				nRealTextureWidth = nTextureHeight;
				nRealTextureHeight = nTextureWidth;
			}
			scaleTextureSize(nRealTextureWidth, nRealTextureHeight, nWidth, nHeight);

			// 初始化
			mTranscodingFilterGroup.init(nTextureWidth, nTextureHeight, mScaledTextureWidth, mScaledTextureHeight);
			// 标准滤镜组
			mTranscodingFilterGroup.addFilter(18);
			mTranscodingFilterGroup.addFilter(102);
			mTranscodingFilterGroup.addFilter(110);
			mTranscodingFilterGroup.addFilter(32);
			mTranscodingFilterGroup.addFilter(111);
			mTranscodingFilterGroup.addFilter(107);
			mTranscodingFilterGroup.addFilter(113);
			
			// Added as an instance rather than by id; its surface size is sent below through id
			// 100.
			PictureFilter picture = new PictureFilter();
			mTranscodingFilterGroup.addFilter(picture);
			mTranscodingFilterGroup.addFilter(30);
			mTranscodingFilterGroup.addFilter(31);
			mTranscodingFilterGroup.addFilter(108);
			mTranscodingFilterGroup.addFilter(105);
			mTranscodingFilterGroup.addFilter(22);
		
			// 设置图片滤镜参数
			PictureParam pictureParam = new PictureParam();
			pictureParam.mSurfaceWidth = nWidth;
			pictureParam.mSurfaceHeight = nHeight;
			mTranscodingFilterGroup.updateParam(100, pictureParam);
			
			// Id 103 is intercepted by the group and goes to its own read-pixels stage instead of
			// mFilterList.
			ReadPixelsParam readPixelsParam = new ReadPixelsParam();
			readPixelsParam.mSurfaceWidth = nWidth;
			readPixelsParam.mSurfaceHeight = nHeight;
			mTranscodingFilterGroup.updateParam(103, readPixelsParam);
			
			MediaEffectLog.i(TAG, "init textureWidth="+nTextureWidth + " textureHeight="+nTextureHeight + " surfaceWidth="+nWidth + " outputHeight="+nHeight);
			mIsInit = true;
		}
	}
	
	public void destroy() {
		// The resource loader is released even when init never succeeded, but the group is
		// destroyed only after a successful init.
		if (null != mResourceLoad) {
			mResourceLoad.release();
			mResourceLoad = null;
		}

		if (mTranscodingFilterGroup != null && true == mIsInit) {
			mTranscodingFilterGroup.destory();
			mTranscodingFilterGroup = null;
			mIsInit = false;
			MediaEffectLog.i(TAG, "destroy");
		}
	}
	
	/**
	 * Each setter below is ignored before init and passes the group, plus any sizes or loaders it
	 * needs, to the matching UpdateParamTools call.
	 */
	public void setTimeEffectParam(ArrayList<EffectParam> arrayEffectParam) {
		if (true == mIsInit) {
			UpdateParamTools.setTimeEffectParam(arrayEffectParam, mTranscodingFilterGroup);
		}
	}

	public void setLookupParam(final String path, final float range) {
		if (true == mIsInit) {
			UpdateParamTools.filterSwitch(path, range, null, 0.0f, 0.0f, mTranscodingFilterGroup);
		}
	}
	
	public void setLyric(int IsHasLyric, String DefaultLyricPath,int scratch) {
		if (true == mIsInit) {
			// Lyrics are laid out against the scaled texture size, while picture, GIF,
			// split-screen and animation parameters use the surface size.
			UpdateParamTools.setLyric(IsHasLyric, DefaultLyricPath,scratch, mTranscodingFilterGroup, mScaledTextureWidth, mScaledTextureHeight);
		}
	}
	
	public void setWaterParam(int IsHasWaterMark, String DefaultWaterMarkPath,String DefaultTime) {
		if (true == mIsInit) {
			UpdateParamTools.setWaterParam(IsHasWaterMark, DefaultWaterMarkPath, DefaultTime, mTranscodingFilterGroup);
		}
	}
	
	public void setPictureParam(PictureParamNode pictureParam) {
		if (true == mIsInit) {
			UpdateParamTools.setPictureParam(pictureParam, mTranscodingFilterGroup, mSurfaceWidth, mSurfaceHeight);
		}
	}
	
	public void setGifBackParam(List<GifBackParamNode> gifBackParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setGifBackParam(gifBackParamNodeList, mTranscodingFilterGroup, mSurfaceWidth, mSurfaceHeight);
		}
	}
	
	public void setTranslateParam(List<TranslateParamNode> translateParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setTranslateParam(translateParamNodeList, mTranscodingFilterGroup);
		}
	}
	
	public void setAnimationParam(List<AnimationParamNode> animationParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setAnimationParam(animationParamNodeList, mTranscodingFilterGroup, mSurfaceWidth, mSurfaceHeight,mResourceLoad);
		}
	}
	
	public void setPictureDynamicParam(List<PictureDynamicParamNode> pictureDynamicParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setPictureDynamicParam(pictureDynamicParamNodeList, mTranscodingFilterGroup);
		}
	}
	
	public void setSplitScreenParam(List<SplitScreenParamNode> splitScreenParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setSplitScreenParam(splitScreenParamNodeList, mTranscodingFilterGroup, mSurfaceWidth, mSurfaceHeight);
		}
	}
	
	public void setCurveAnimationParam(List<CurveAnimationParamNode> curveAnimationParamNodeList) {
		if (true == mIsInit) {
			UpdateParamTools.setCurveAnimationParam(curveAnimationParamNodeList, mTranscodingFilterGroup);
		}
	}
	
	public void setDynamicLyricParam(int nShowMode, long lLyricOffset, boolean isShow) {
		if (true == mIsInit) {
			UpdateParamTools.setDynamicLyricParam(nShowMode, lLyricOffset, isShow, mMediaEffectContext, mLyricLoad, mTranscodingFilterGroup);
		}
	}
	
	public void setPictureTemplateParam(PictureTemplateParam pictureTemplateParam) {
		
		if(true == mIsInit) {
			UpdateParamTools.setPictureTemplateParam(pictureTemplateParam, mTranscodingFilterGroup, mSurfaceWidth, mSurfaceHeight);
		}
	}
	
	/**
	 * Texture path: the group runs the OES stage, then the filters, then read-pixels on this
	 * frame.
	 */
	public void render(int nOutputTextureID, int nWidth, int nHeight, boolean bIsOESTexture, int nDataCoordTransformType,
			long lCurrentPositionMs, byte[] outputRgbaArray, int nSourceIndex, int nRotateAngle) {
		if (mTranscodingFilterGroup != null && true == mIsInit) {
			
			// 图像数据
			mMediaData.mTextureId = nOutputTextureID;
			mMediaData.mIsOESTexture = bIsOESTexture;
			mMediaData.mTimestampMs = lCurrentPositionMs;
			mMediaData.mOutputRgbaArray = outputRgbaArray;
			mMediaData.mWidth = nWidth;
			mMediaData.mHeight = nHeight;
			mMediaData.mSourceIndex = nSourceIndex;
			// 数据预处理方式
			Matrix.setIdentityM(mMediaData.mTransform, 0);
			mMediaData.mDataCoordTransformType = nDataCoordTransformType;
			mMediaData.mRotateAngle = nRotateAngle;
		
			mTranscodingFilterGroup.processTextureData(mMediaData);
			
		}
	}
	
	/**
	 * YUV path: the group converts the I420 buffer to NV21 and uploads it before running the
	 * filters.
	 */
	public void render(ByteBuffer intputYuvBuffer, long lTimestampUs, int nWidth, int nHeight, 
			int nStrideWidth, int nStrideHeight, byte[] outputRgbaArray, int nSourceIndex, int nRotateAngle) {
		if (mTranscodingFilterGroup != null && true == mIsInit) {
			// 图像数据
			mMediaData.mInputYuvBuffer = intputYuvBuffer;
			mMediaData.mTimestampMs = lTimestampUs;
			mMediaData.mOutputRgbaArray = outputRgbaArray;
			mMediaData.mWidth = nWidth;
			mMediaData.mHeight = nHeight;
			mMediaData.mStrideWidth = nStrideWidth;
			mMediaData.mStrideHeight = nStrideHeight;
			mMediaData.mSourceIndex = nSourceIndex;
			
			// 数据预处理方式
			mMediaData.mRotateAngle = nRotateAngle;
			
			// Allocated only on the first call, at width*height*3/2 bytes (1280x720 gives
			// 1382400), and reused by every later frame.
			if(null == mMediaData.mOutputNV21Array) {
				mMediaData.mOutputNV21Array = new byte[nWidth*nHeight*3/2];
			}
			
			mTranscodingFilterGroup.processYuvData(mMediaData);
		}
	}
}
