package com.zaltatro.shortvideo.media.effect.lyric;

import com.zaltatro.shortvideo.media.common.TextureInfo;

import java.util.List;

/**
 * A lyric row ready to draw: its texture, the words' layout, the animation segments and the
 * time it is shown (ms).
 */
public class LyricRenderRowInfo {
    public long startTime = 0;
    public long endTime = 0;
    public TextureInfo textureInfo = null;
    public List<RowInfo> rowInfoList = null;
    public List<CurveType> curveTypeList = null;
}
