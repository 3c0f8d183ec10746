/*
 * Callback pair that SelectionCollection invokes on its registered listeners when segment contents
 * change.
 */
package com.zaltatro.svmontage.material.selection;

import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

public interface CheckStateListener {

    void onItemStateChanged(VideoMaterialItem item, boolean selected);

    void onSelectionChanged();

}
