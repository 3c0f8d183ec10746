/*
 * Declares the translate-effect operations an editing view must supply: reading and replacing its
 * parameter nodes and keyframes, and switching its visibility, enabled, locked and looping state.
 * It also selects or removes the effect by track index and bounds it by a trim range. Nothing here
 * holds state; implementers keep it.
 */
package com.zaltatro.shortvideoapp.module.videoedit.core;

import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

public interface TranslateControl {
    List<TranslateParamNode> getTranslateParams();

    List<VideoFunEntity> getTranslateFuns();

    void setTranslateParams(List<TranslateParamNode> list);

    void setTranslateRange(int trimEnd, int trimDuration);

    void clearTranslate();

    void setTranslateVisible(boolean translateLayoutVisible);

    List<TranslateParamNode> getTranslateKeyframes();

    boolean isTranslateVisible();

    void setTranslateIndex(int trackIndex);

    void removeTranslate(int trackIndex);

    int getTranslateCount();

    void setTranslateEnabled(boolean translateChecked);

    void setTranslateLocked(boolean locked);

    boolean isTranslateEnabled();

    boolean isTranslateLooping();

    int getTranslateIndexOf(int index);

    /** One transition node per gap between clips, made from the clips' settings. */
    List<TranslateParamNode> buildTranslateNodes();
}
