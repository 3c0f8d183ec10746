/*
 * Holds the display data for one reverb option: an icon resource, a description, a reverb group
 * code, and a selection flag that the constructor leaves false so callers set it per item.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.model.entity.AreaInfo;

public class SvSoundReverbEntity implements AreaInfo {
    /**
     * icon
     */
    public int mIconRes;
    /**
     * 描述
     */
    public String mDesc;
    /**
     * 混响分组
     */
    public int mEffectType;
    /**
     * 选中状态 false未选中
     */
    public boolean isSelect;

    public SvSoundReverbEntity() {
    }

    public SvSoundReverbEntity(int iconRes, String desc, int effectType) {
        this.mIconRes = iconRes;
        this.mDesc = desc;
        this.mEffectType = effectType;
    }
}
