/*
 * Holds one immutable int seek value set at construction; extending BeatEntity lets it be passed
 * wherever a BeatEntity is expected.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class MaterialPreviewAudioSeekEvent extends BeatEntity {
    public final int seek;

    public MaterialPreviewAudioSeekEvent(int seek) {
        this.seek = seek;
    }
}
