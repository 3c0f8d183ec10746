/*
 * Holds a list of material items with a dirty flag.
 */
package com.zaltatro.svmontage.material.state;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

public class MaterialItemHolder {

    /**
     * Static, so each constructor call replaces the list for every holder; all instances see the
     * items of the most recently built holder.
     */
    public static List<MaterialItem> materialItems;

    /**
     * Unlike the list, dirty belongs to each instance and starts false.
     */
    public boolean dirty = false;
    public MaterialItemHolder(List<MaterialItem> items){
        this.materialItems = items;
    }
}
