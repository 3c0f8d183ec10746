package com.zaltatro.shortvideoapp.module.process.builder;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the video effects of an export (time effects, filter, lyric, watermark, transitions,
 * picture motion) into a TranscodingEffectParam.
 */
public class VideoEffectBuilder {

    private final List<EffectParam> effectList = new ArrayList<>();
    private List<TranslateParamNode> translateList;
    private List<CurveAnimationParamNode> curveAnimationList;
    private List<PictureDynamicParamNode> pictureDynamicList;
    private String userId;
    private String logoDir;
    private String lyricPath;
    private int waterMark;
    private int hasLyric;
    private int startMls;
    private float filterStrength;
    private String filterModel;

    /**
     * Takes either the time effects (EffectParam) or the transitions (TranslateParamNode); the
     * element type decides which. An empty or null list changes nothing.
     */
    public VideoEffectBuilder setEffectList(List<?> list) {
        if (list == null || list.isEmpty()) {
            return this;
        }
        Object first = list.get(0);
        if (first instanceof TranslateParamNode) {
            List<TranslateParamNode> translates = new ArrayList<>();
            for (Object item : list) {
                if (item instanceof TranslateParamNode) {
                    translates.add((TranslateParamNode) item);
                }
            }
            translateList = translates;
        } else {
            effectList.clear();
            for (Object item : list) {
                if (item instanceof EffectParam) {
                    effectList.add((EffectParam) item);
                }
            }
        }
        return this;
    }

    public VideoEffectBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public VideoEffectBuilder setLogoDir(String logoDir) {
        this.logoDir = logoDir;
        return this;
    }

    public VideoEffectBuilder setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
        return this;
    }

    /** 1 puts the watermark on the video. */
    public VideoEffectBuilder setWaterMark(int waterMark) {
        this.waterMark = waterMark;
        return this;
    }

    /** 1 draws the lyrics on the video. */
    public VideoEffectBuilder setHasLyric(int hasLyric) {
        this.hasLyric = hasLyric;
        return this;
    }

    /** Where in the song the video starts, ms; lyric times are shifted by it. */
    public VideoEffectBuilder setStartMls(int startMls) {
        this.startMls = startMls;
        return this;
    }

    public VideoEffectBuilder setFilterStrength(float filterStrength) {
        this.filterStrength = filterStrength;
        return this;
    }

    public VideoEffectBuilder setFilterModel(String filterModel) {
        this.filterModel = filterModel;
        return this;
    }

    public VideoEffectBuilder setCurveAnimationList(List<CurveAnimationParamNode> list) {
        this.curveAnimationList = list;
        return this;
    }

    public VideoEffectBuilder setPictureDynamicList(List<PictureDynamicParamNode> list) {
        this.pictureDynamicList = list;
        return this;
    }

    public List<TranslateParamNode> getTranslateList() {
        return translateList;
    }

    public List<CurveAnimationParamNode> getCurveAnimationList() {
        return curveAnimationList;
    }

    public List<PictureDynamicParamNode> getPictureDynamicList() {
        return pictureDynamicList;
    }

    public TranscodingEffectParam build() {
        TranscodingEffectParam param = new TranscodingEffectParam();
        param.effectList = effectList.isEmpty() ? null : new ArrayList<>(effectList);
        param.filterStyle = filterModel;
        param.filterStrength = filterStrength;
        param.hasLyric = hasLyric;
        param.lyricPath = lyricPath;
        param.lyricIsShow = hasLyric == 1;
        param.offset = startMls;
        param.lyricOffsetPts = startMls;
        param.hasWaterMark = waterMark;
        param.waterPath = logoDir;
        param.waterid = userId;
        param.translateParamNodeList = translateList;
        param.curveAnimationParamNodeList = curveAnimationList;
        param.pictureDynamicParamNodeList = curveAnimationList == null ? pictureDynamicList : null;
        return param;
    }
}
