/*
 * Counts how often a material id appears in the shared material list and sums those counts for
 * materials that occur more than once. The constructor registers the tracker with the selection
 * collection through setSmartSplitCollection. Both counts read that collection's selectEnabled
 * flag: while it is off, countById returns 0, so countSplitMaterials also returns 0.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

public class ItemCountTracker {
    public boolean enabled = false;
    private List<MaterialItem> materials;
    private AbstractSelectionCollection selectedCollection;

    public ItemCountTracker(List<MaterialItem> mDatas, AbstractSelectionCollection mSelectedCollection) {
        materials = mDatas;
        selectedCollection = mSelectedCollection;
        selectedCollection.setSmartSplitCollection(this);
    }

    /**
     * Does a linear scan of materials on each call, so countSplitMaterials does quadratic work
     * over the list.
     */
    public int countById(long materialId) {
        int fragmentCount = 0;
        if (selectedCollection.selectEnabled) {
            for (MaterialItem mData : materials) {
                if (mData.id == materialId) {
                    fragmentCount++;
                }
            }
        }
        return fragmentCount;
    }

    /**
     * Only entries with startTime 0 are visited, and ids seen once add nothing. For example,
     * A(start 0), A(start 5) and B(start 0) give 2 for A and 0 for B, so the sum is 2. A null list
     * yields 0.
     */
    public int countSplitMaterials() {
        return materials == null ? 0 : materials.stream()
                .filter(data -> data.startTime == 0)
                .mapToInt(data -> {
                    int splitCount = countById(data.id);
                    if (splitCount > 1) {
                        return splitCount;
                    } else {
                        return 0;
                    }
                })
                .sum();
    }


    public List<MaterialItem> getMaterials() {
        return materials;
    }
}
