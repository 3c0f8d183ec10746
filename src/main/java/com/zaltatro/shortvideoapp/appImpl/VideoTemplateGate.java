package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.common.shortvideo.helper.BeatSupportHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;

/**
 * Registered with ServiceRouter under "BeatSupportHelper": whether this device may make beat
 * videos, as the server's device check (BeatRecordManager) answered.
 */
public class VideoTemplateGate implements BeatSupportHelper {

    private VideoTemplateGate() {
    }

    private static class Holder {
        private static final VideoTemplateGate INSTANCE = new VideoTemplateGate();
    }

    public static VideoTemplateGate getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean isSupported() {
        if (!BeatRecordManager.isBeatRecordEnabled()) {
            // Loads (or re-asks) the answer for the next call.
            BeatRecordManager.getInstance().refresh();
        }
        return BeatRecordManager.isBeatRecordEnabled();
    }
}
