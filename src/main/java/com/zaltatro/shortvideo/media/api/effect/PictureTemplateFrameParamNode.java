/*
 * Transform values for one template layer: rotation in degrees, scale, translation, Gaussian angle
 * in degrees and blur radius, defaulting to no change.
 */
package com.zaltatro.shortvideo.media.api.effect;

public class PictureTemplateFrameParamNode {
	public int layerIndex=-1;
	public float rotateParam=0;//角度
	public float scaleParam=1.0f;
	public float translateXParam=0;
	public float translateYParam=0;
	public float gaussAngleParam=0;//单位角度
	public float blurRadiusParam=0;
	
	/**
	 * Copies every field from param; a null argument leaves this node unchanged.
	 */
	public void copyValueFrom(PictureTemplateFrameParamNode param){
		if(null!=param){
			layerIndex=param.layerIndex;
			rotateParam=param.rotateParam;
			scaleParam=param.scaleParam;
			translateXParam=param.translateXParam;
			translateYParam=param.translateYParam;
			gaussAngleParam=param.gaussAngleParam;
			blurRadiusParam=param.blurRadiusParam;
		}
	}

}
