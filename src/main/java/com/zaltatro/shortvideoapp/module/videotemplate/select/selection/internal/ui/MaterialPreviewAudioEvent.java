/*
 * Holds one immutable isPlay flag set at construction; extending BeatEntity lets it be passed
 * wherever a BeatEntity is expected.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class MaterialPreviewAudioEvent extends BeatEntity {
    public final boolean isPlay;

    public MaterialPreviewAudioEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
