/*
 * A routed service that opens recording for an AudioEntity together with an AudioSegementEntity.
 */
package com.zaltatro.common.shortvideo.helper;

import android.app.Activity;

import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

public interface SvRecordEntranceHelper extends RouteService {
    void openRecord(Activity activity, AudioEntity audioEntity, AudioSegementEntity audioSegementEntity);

    /**
     * openAudio adds no steps of its own; it makes the same openRecord call with the same three
     * arguments.
     */
    default void openAudio(Activity activity, AudioEntity audioEntity, AudioSegementEntity audioSegementEntity) {
        openRecord(activity, audioEntity, audioSegementEntity);
    }
}
