package com.zaltatro.shortvideoapp.module.upload.builder;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.process.builder.VideoEffectBuilder;

import java.util.List;

/**
 * The video effects of an upload (effects, filter, lyric, watermark, canvas moves, animations),
 * under the names the upload task uses; built into a TranscodingEffectParam by VideoEffectBuilder.
 */
public class EffectParamBuilder extends VideoEffectBuilder {

    public EffectParamBuilder setConvertEffects(List<?> effects) {
        setEffectList(effects);
        return this;
    }

    public EffectParamBuilder setKugouId(String kugouId) {
        setUserId(kugouId);
        return this;
    }

    @Override
    public EffectParamBuilder setLogoDir(String logoDir) {
        super.setLogoDir(logoDir);
        return this;
    }

    @Override
    public EffectParamBuilder setLyricPath(String lyricPath) {
        super.setLyricPath(lyricPath);
        return this;
    }

    @Override
    public EffectParamBuilder setWaterMark(int waterMark) {
        super.setWaterMark(waterMark);
        return this;
    }

    @Override
    public EffectParamBuilder setHasLyric(int hasLyric) {
        super.setHasLyric(hasLyric);
        return this;
    }

    public EffectParamBuilder setStartMs(int startMs) {
        setStartMls(startMs);
        return this;
    }

    @Override
    public EffectParamBuilder setFilterStrength(float filterStrength) {
        super.setFilterStrength(filterStrength);
        return this;
    }

    @Override
    public EffectParamBuilder setFilterModel(String filterModel) {
        super.setFilterModel(filterModel);
        return this;
    }

    /** The canvas moves (translate nodes) of the video. */
    public EffectParamBuilder setTranslateParams(List<TranslateParamNode> translates) {
        setEffectList(translates);
        return this;
    }

    public EffectParamBuilder setCurveAnimationParams(List<CurveAnimationParamNode> list) {
        setCurveAnimationList(list);
        return this;
    }

    public EffectParamBuilder setDynamicParams(List<PictureDynamicParamNode> list) {
        setPictureDynamicList(list);
        return this;
    }

    public List<TranslateParamNode> getTranslateParams() {
        return getTranslateList();
    }

    public List<CurveAnimationParamNode> getCurveAnimationParams() {
        return getCurveAnimationList();
    }

    public List<PictureDynamicParamNode> getDynamicParams() {
        return getPictureDynamicList();
    }
}
