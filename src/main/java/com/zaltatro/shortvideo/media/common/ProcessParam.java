/*
 * Plain data holder of public fields describing how a short video is processed: watermark, lyric,
 * filter, effects, picture-effect and target size and format.
 */
package com.zaltatro.shortvideo.media.common;

import java.util.ArrayList;

public class ProcessParam {
	public int hasWaterMark;
	public int hasLyric;
	public int offset;
	public String filterStyle = null;
	public String waterid;
	public String waterPath;
	public String lyricPath;
	public ArrayList<EffectParam> effectList;

	public float filterStrength = 0;
	/**
	 * Starts at -1, while the other numeric settings start at 0.
	 */
	public int mPictureEffectMode = -1;
	public String mLocalPicPath = null;
	public float mGaussParam = 0;
	public float[] mRGB = null;

	public int mTargetVideoWidth = 0; 
	public int mTargetVideoHeight = 0;
    //target video format
	public int format;

}
