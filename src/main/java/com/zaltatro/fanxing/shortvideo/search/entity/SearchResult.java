/*
 * Pairs an audio list with a beat list as one search result; either public field stays null until
 * assigned.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;

/**
 * 描述：搜索结果
 */

public class SearchResult implements AreaInfo {
    public AudioListEntity audioListEntity;
    public BeatListEntity beatListEntity;
}
