package com.zaltatro.shortvideoapp.appImpl;

import android.content.Context;

import com.zaltatro.common.shortvideo.helper.MaterialSelector;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;

/**
 * Registered with ServiceRouter under "MaterialSelectUtil" by ComponentRegistrar. Each overload
 * opens the local material picker through SelectionLauncher; the picked items go to the listener.
 */
public class BeatSelectorGate implements MaterialSelector {

    private BeatSelectorGate() {
    }

    private static class Holder {
        private static final BeatSelectorGate INSTANCE = new BeatSelectorGate();
    }

    public static BeatSelectorGate getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Pictures and videos for a beat template, with the media types its config allows.
     */
    @Override
    public void selectBeat(Context context, BeatEntity beatEntity, MaterialListener listener) {
        SelectionLauncher.openBeatImagePicker(context, beatEntity, listener);
    }

    /**
     * The beat picker with its counts: maximum, minimum and recommended number of items, the
     * number already picked, whether the page finishes for the result and whether the smart split
     * entrance shows.
     */
    @Override
    public void selectBeat(Context context, int max, int min, int recommend, BeatEntity beatEntity, int existCount,
                           boolean finishForResult, boolean showSmartEntrance, MaterialListener listener) {
        SelectionLauncher.openBeatPickerWithSmart(context, max, min, recommend, beatEntity, existCount,
                finishForResult, showSmartEntrance, listener);
    }

    /**
     * Videos whose length lies between min and max (ms).
     */
    @Override
    public void selectBeat(Context context, long min, long max, boolean showTipsTitle, boolean finishForResult,
                           BeatEntity beatEntity, MaterialListener listener) {
        SelectionLauncher.openDurationVideoPicker(context, min, max, showTipsTitle, finishForResult, beatEntity, listener);
    }

    /**
     * A single picture from the system album.
     */
    @Override
    public void selectBeat(Context context, MaterialListener listener) {
        SelectionLauncher.openImagePicker(context, listener);
    }
}
