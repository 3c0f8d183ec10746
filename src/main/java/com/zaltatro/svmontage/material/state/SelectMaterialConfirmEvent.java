package com.zaltatro.svmontage.material.state;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted on the EventBus when the user confirms local media for the current montage segment; the
 * first material fragment that handles it opens the clipping screen for the first item.
 * selectedItems is static, like MaterialItemHolder's list: each new event replaces it.
 */
public class SelectMaterialConfirmEvent {

    public static List<MaterialItem> selectedItems = new ArrayList<>();

    /** Set by the fragment that handled the event, so no other one handles it again. */
    public boolean handled = false;

    public SelectMaterialConfirmEvent(List<MaterialItem> items) {
        selectedItems = items != null ? items : new ArrayList<MaterialItem>();
    }
}
