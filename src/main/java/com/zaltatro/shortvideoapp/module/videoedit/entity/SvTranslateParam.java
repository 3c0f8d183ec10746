package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

/**
 * A transition between two neighbouring clips of the edit, as stored in the record session and
 * handed to the effect builder (startTime/endTime in seconds, filterType the transition kind,
 * -1 for none; all held by TranslateParamNode).
 */
public class SvTranslateParam extends TranslateParamNode {

    public SvTranslateParam() {
    }
}
