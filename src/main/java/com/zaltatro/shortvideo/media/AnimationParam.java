/*
 * Parameters for the animation filter: the output surface size plus a list of overlay entries.
 * Each entry holds a start and end time, a path and a source index, all defaulting to -1 or null.
 * copyValueFrom deep-copies the entries, so the filter's copy stays independent of the caller's
 * list.
 */
package com.zaltatro.shortvideo.media;

import com.zaltatro.shortvideo.media.effect.BaseParam;

import java.util.ArrayList;
import java.util.List;

public class AnimationParam extends BaseParam {
	public static class AnimationInternalParam {
		public long   startTime;
		public long   endTime;
		public String path;
		public int sourceIndex = -1;

		public AnimationInternalParam() {
			this.startTime = -1;
			this.endTime = -1;
			this.path = null;
			this.sourceIndex = -1;
		}
	}

	public int mSurfaceWidth;
	public int mSurfaceHeight;

	public List<AnimationInternalParam> mAnimationInternalParamList = null;

	public AnimationParam() {
		mAnimationInternalParamList = new ArrayList<AnimationInternalParam>();
	}

	public void copyValueFrom(AnimationParam param) {
		// The list is cleared even when param is null, so copying from null leaves no entries but
		// keeps the previous surface size.
		mAnimationInternalParamList.clear();

		if (param != null && null != param.mAnimationInternalParamList) {
			mSurfaceWidth = param.mSurfaceWidth;
			mSurfaceHeight = param.mSurfaceHeight;

			for (int i=0; i<param.mAnimationInternalParamList.size(); ++i) {
				AnimationInternalParam theParam = param.mAnimationInternalParamList.get(i);
				AnimationInternalParam aParam = new AnimationInternalParam();
				aParam.startTime = theParam.startTime;
				aParam.endTime = theParam.endTime;
				aParam.path = theParam.path;
				aParam.sourceIndex = theParam.sourceIndex;
				mAnimationInternalParamList.add(aParam);
			}
		}
	}
	
	public void clear() {
		
	}
}
