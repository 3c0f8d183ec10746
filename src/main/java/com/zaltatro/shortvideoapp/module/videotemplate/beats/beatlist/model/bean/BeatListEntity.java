/*
 * Plain data holder for one page of beat entries, with a count and a has-next flag, exposed as
 * area info.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

public class BeatListEntity implements AreaInfo {
	public List<BeatEntity> list;
	public int count;
	public boolean hasNext;
}
