/*
 * Declares the split-screen operations an editing view must supply: turning the effect on and
 * showing it, reading, replacing, updating and removing per-index parameter nodes, clearing them
 * all, and listing the related function entries. Only signatures appear here, so any state and
 * call order belong to implementers.
 */
package com.zaltatro.shortvideoapp.module.videoedit.core;

import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

public interface SplitScreenControl {

    void setSplitScreenParam(int index, SvSplitScreenParamNode param, boolean isDetachedCopy);

    boolean isSplitScreenEnabled();

    void removeSplitScreen(int vindex);

    /**
     * The wildcard return type lets implementers return a list of any node subtype; callers can
     * read nodes from it but cannot add to it without a cast.
     */
    List<? extends SplitScreenParamNode> getSplitScreenParams();

    int getSplitScreenCount();

    List<VideoFunEntity> getFunEntities();

    void setSplitScreenParams(List<? extends SplitScreenParamNode> params);

    void updateSplitScreen(int index, int duration, boolean notifyChange);

    void setSplitScreenEnabled(boolean isChecked);

    void clearSplitScreen();

    void setSplitScreenVisible(boolean visible);

    SplitScreenParamNode getSplitScreenParam(int vindex);
}
