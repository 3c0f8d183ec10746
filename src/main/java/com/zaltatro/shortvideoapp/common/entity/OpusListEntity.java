package com.zaltatro.shortvideoapp.common.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * One page of videos as the server returns it: the videos under "list" and whether a next page
 * exists under "hasNext".
 */
public class OpusListEntity implements AreaInfo {
    public boolean hasNext;
    public List<OpusInfo> list;

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<OpusInfo> getList() {
        return list;
    }

    public void setList(List<OpusInfo> list) {
        this.list = list;
    }
}
