/*
 * A routed service that opens montage screens for a BeatEntity through four abstract entry points.
 * Each default method is another name for one of them, so an implementation only needs to provide
 * the four.
 */
package com.zaltatro.common.shortvideo.helper;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public interface MontageModuleHelper extends RouteService {
    void open(Context context, BeatEntity beatEntity);

    void preview(Context context, BeatEntity beatEntity, int mv);

    void openForResult(Context context, BeatEntity beatEntity, int audioPosition);

    void openWithArgs(Context context, BeatEntity beatEntity, Bundle bundle, int requestCode);

    default void openTemplateWithExtras(Context context, BeatEntity beatEntity, Bundle bundle, int requestCode) {
        openWithArgs(context, beatEntity, bundle, requestCode);
    }

    /**
     * selectFrom is passed to preview's int parameter, not to openForResult's audioPosition, so
     * openTemplate calls preview.
     */
    default void openTemplate(Context context, BeatEntity beatEntity, int selectFrom) {
        preview(context, beatEntity, selectFrom);
    }

    /**
     * Both start and startBeatVideo end in open(context, beatEntity), so any change to how an
     * implementation's open behaves affects both.
     */
    default void start(Context context, BeatEntity beatEntity) {
        open(context, beatEntity);
    }

    /** Opens the montage (beat video) flow for the song of the beat. */
    default void startBeatVideo(Context context, BeatEntity beatEntity) {
        open(context, beatEntity);
    }
}
