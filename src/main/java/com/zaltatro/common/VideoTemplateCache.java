/*
 * Keeps two static lists shared across the whole process. The HolderData list is final, so callers
 * change its contents in place, while the BeatEntity list may be replaced outright.
 */
package com.zaltatro.common;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.entity.HolderData;

import java.util.ArrayList;
import java.util.List;

public class VideoTemplateCache {


    public static final List<HolderData> holderDataList = new ArrayList<>();
    /**
     * Not final, so another caller can swap in a new list, and code holding the old reference will
     * not see the swap.
     */
    public static List<BeatEntity> beatEntities = new ArrayList<>();

    public static void prepare(Context context) {
    }

    public static void release(Context context) {
    }

    public static void reset(Context context) {
    }

}
