package com.zaltatro.shortvideoapp.common.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * One exposed list item in a browse-depth report (sent as JSON by BrowseStatisticHelper): the
 * video, its position in the list, and for song pages the audio and the list type.
 */
public class BrowesDepthEntity implements AreaInfo {
    public String videoId;
    public String position;
    public String audioId;
    public String type;
}
