/*
 * Holds the display data for one voice-change effect option: an icon resource, a description text,
 * an effect group code and a mask color resource, all public fields that the four-argument
 * constructor fills in or callers set directly.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.entity;

import com.zaltatro.shortvideo.common.model.entity.AreaInfo;

public class SvSoundEffectEntity implements AreaInfo {
    /**
     * icon
     */
    public int mIconRes;
    /**
     * 描述
     */
    public String mDesc;
    /**
     * 变声分组
     */
    public int mEffectType;
    /**
     * 遮罩颜色
     */
    public int mMaskColorRes;

    public SvSoundEffectEntity() {
    }

    public SvSoundEffectEntity(int iconRes, String desc, int effectType, int maskColorRes) {
        this.mIconRes = iconRes;
        this.mDesc = desc;
        this.mEffectType = effectType;
        this.mMaskColorRes = maskColorRes;
    }
}
