/*
 * Holds the settings for a picture-template effect: parsed per-frame parameter nodes, template
 * image paths, the target surface size, an optional render frame rate and a status callback.
 * copyValueFrom fills this object from another one. It builds its own node and path lists, so
 * later changes to either object's lists do not reach the other's lists, while the callback object
 * itself is shared.
 */
package com.zaltatro.shortvideo.media.effect.pictureTemplate;

import com.zaltatro.shortvideo.media.api.effect.PictureTemplateCallback;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateFrameParamNode;
import com.zaltatro.shortvideo.media.effect.BaseParam;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PictureTemplateParam
 * @Description: 模板图片特效参数定义类
 */
public class PictureTemplateParam extends BaseParam{
	/**
	 * 图片模板解析后的帧参数节点List 
	 */
	public List<PictureTemplateFrameParamNode> pictureTemplateFrameParamNodeList = null;
	/**
	 * 模板图片地址List
	 */
	public List<String> pictureTemplateImgFilePathList = null;
	/**
	 * Surface宽（准备接收绘制好的画面的Surface）
	 */
	public int mSurfaceWidth;
	/**
	 * Surface高（准备接收绘制好的画面的Surface） 
	 */
	public int mSurfaceHeight;
	
	/**
	 * 滤镜渲染的帧速率，默认为0，使用编码帧率；不为0时使用该帧率
	 */
	public int mFrameRate = 0;
	
	/**
	 * 模板图片录制状态回调
	 */
	public PictureTemplateCallback mPictureTemplateCallback = null;
	
	/** 
	* copy值
	*/ 
	public void copyValueFrom(PictureTemplateParam param){
		// A null source leaves every field unchanged.
		if(param != null){
			// A null or empty source list leaves this object's list as it was rather than clearing
			// it, so an earlier value survives the copy.
			if(param.pictureTemplateFrameParamNodeList != null && param.pictureTemplateFrameParamNodeList.size() > 0){
				int len = param.pictureTemplateFrameParamNodeList.size();
				pictureTemplateFrameParamNodeList = new ArrayList<PictureTemplateFrameParamNode>();
				for (int i = 0; i < len; i++) {
					PictureTemplateFrameParamNode pictureTemplateFrameParamNode = param.pictureTemplateFrameParamNodeList.get(i);
					// Each node gets a fresh instance filled by its own copyValueFrom, so the new
					// list does not hold the source's node objects.
					PictureTemplateFrameParamNode pictureTemplateFrameParamNodeTmp = new PictureTemplateFrameParamNode();
					pictureTemplateFrameParamNodeTmp.copyValueFrom(pictureTemplateFrameParamNode);
					pictureTemplateFrameParamNodeList.add(pictureTemplateFrameParamNodeTmp);
				}
			}
			if(param.pictureTemplateImgFilePathList != null && param.pictureTemplateImgFilePathList.size() > 0){
				int len = param.pictureTemplateImgFilePathList.size();
				pictureTemplateImgFilePathList = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					pictureTemplateImgFilePathList.add(param.pictureTemplateImgFilePathList.get(i));
				}
			}
			mSurfaceWidth = param.mSurfaceWidth;
			mSurfaceHeight = param.mSurfaceHeight;
			mFrameRate = param.mFrameRate;
			// The callback is shared by reference, so both parameter objects report to the same
			// receiver.
			mPictureTemplateCallback = param.mPictureTemplateCallback;
		}
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		return builder.toString();
	}
}
