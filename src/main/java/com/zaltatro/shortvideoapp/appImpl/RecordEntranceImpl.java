/*
 * Serves the record-entrance service as a singleton. A request with a chosen song and segment
 * either goes to the publish editor or starts recording with that audio, depending on the publish
 * configuration.
 */
package com.zaltatro.shortvideoapp.appImpl;

import android.app.Activity;

import com.zaltatro.common.shortvideo.helper.SvRecordEntranceHelper;
import com.zaltatro.fanxing.modul.record.helper.RecordLaunchHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

/**
 * 短视频拍摄入口
 */
public class RecordEntranceImpl implements SvRecordEntranceHelper {

    private RecordEntranceImpl() {

    }

    private static class RecordEntranceHolder {

        private static final RecordEntranceImpl INSTANCE = new RecordEntranceImpl();

    }

    public static RecordEntranceImpl getInstance() {
        return RecordEntranceHolder.INSTANCE;
    }

    @Override
    public void openRecord(Activity activity, AudioEntity song, AudioSegementEntity seg) {
        // The editor is chosen only when a config exists and that config forbids the action. In
        // that branch, song and seg are not used. With no config, hasConfig() is false and
        // recording starts.
        if (PublishManager.getInstance().hasConfig()
                && PublishManager.getInstance().isForbiddenByConfig()) {
            PublishManager.getInstance().openEditor(activity);
        } else {
            // A fresh launcher is bound to the caller's activity on each call. Nothing is kept
            // between calls.
            RecordLaunchHelper launcher = new RecordLaunchHelper(activity);
            launcher.openRecordWithAudio(song, seg);
        }
    }
}
