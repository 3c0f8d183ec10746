package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Effects an export (MediaProcess) draws over the sources: time effects, colour filter, lyric,
 * watermark, canvas background, transitions, animated template, picture animations, split
 * screen, dynamic lyric, speed-curve zoom and picture template. Unset values leave the effect off.
 */
public class TranscodingEffectParam {
    /** Time effects. */
    public ArrayList<EffectParam> effectList = null;
    /** Lookup picture of the colour filter and its strength (0..1). */
    public String filterStyle = null;
    public float filterStrength = 0;
    /** 1 draws the lyric file with the offset (ms). */
    public int hasLyric = 0;
    public String lyricPath = null;
    public int offset = 0;
    /** 1 draws the watermark of the folder and id. */
    public int hasWaterMark = 0;
    public String waterPath = null;
    public String waterid = null;
    public PictureParamNode pictureParamNode = null;
    public List<TranslateParamNode> translateParamNodeList = null;
    /** Animated template: its folder (with a trailing separator) and its description file. */
    public String templateJsonfileParentPath = null;
    public String templateJsonfilePath = null;
    public List<PictureDynamicParamNode> pictureDynamicParamNodeList = null;
    public List<SplitScreenParamNode> splitScreenParamNodeList = null;
    /** Dynamic lyric: style, offset (ms) and whether it shows. */
    public int lyricShowMode = 0;
    public long lyricOffsetPts = 0;
    public boolean lyricIsShow = false;
    public List<CurveAnimationParamNode> curveAnimationParamNodeList = null;
    /** Picture template: its description file and the pictures it shows. */
    public String pictureTemplateJsonfilePath = null;
    public List<String> imgFilePathList = null;

    @Override
    public String toString() {
        return "TranscodingEffectParam{filter=" + filterStyle + "/" + filterStrength + ", lyric=" + hasLyric + ":" + lyricPath
                + ", water=" + hasWaterMark + ":" + waterPath + ", template=" + templateJsonfilePath
                + ", pictureTemplate=" + pictureTemplateJsonfilePath + "}";
    }
}
