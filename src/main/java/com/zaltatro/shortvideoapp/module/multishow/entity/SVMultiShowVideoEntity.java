package com.zaltatro.shortvideoapp.module.multishow.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * One video slot of a multi-show (duet): mode 1 is a video of another user that is played along,
 * mode 2 the slot the user records. step is where the recording flow is for this slot: 1 record,
 * 2 preview, 3 effects, 4 publish.
 */
public class SVMultiShowVideoEntity implements AreaInfo {
    public static final int MODE_TARGET = 1;
    public static final int MODE_RECORD = 2;

    public static final int STEP_RECORD = 1;
    public static final int STEP_PREVIEW = 2;
    public static final int STEP_EFFECT = 3;
    public static final int STEP_PUBLISH = 4;

    public String video_id;
    public int video_index;
    public int video_type;
    public String link;
    public String cover;
    public long kugou_id;
    public String nick_name;
    public int mode;

    // ---- local state ----
    public int step;
    public String localPath;
    public long durationMs;

    public static SVMultiShowVideoEntity from(int mode) {
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.mode = mode;
        entity.step = STEP_RECORD;
        return entity;
    }

    public SVMultiShowVideoEntity copy() {
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.video_id = video_id;
        entity.video_index = video_index;
        entity.video_type = video_type;
        entity.link = link;
        entity.cover = cover;
        entity.kugou_id = kugou_id;
        entity.nick_name = nick_name;
        entity.mode = mode;
        entity.step = step;
        entity.localPath = localPath;
        entity.durationMs = durationMs;
        return entity;
    }

    public boolean isRecordStep() {
        return step == STEP_RECORD;
    }

    public boolean isPreviewMode() {
        return step == STEP_PREVIEW;
    }

    public boolean isEffectStep() {
        return step == STEP_EFFECT;
    }

    public boolean isPublishStep() {
        return step == STEP_PUBLISH;
    }
}
