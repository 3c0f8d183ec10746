/*
 * Previews the items already held in selectionCollection, using the pager, adapter and
 * currentPosition inherited from BasePreviewActivity. It finishes with RESULT_CANCELED when the
 * global SelectionConfig has preview switched off or when there is no selection collection.
 * Otherwise it hides the check view unless the intent sets "extra_enable_select", loads the
 * selected items into the pager and jumps to "state_selection_index", which defaults to 0.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;

import java.util.List;

/**
 * Preview for user selected items.
 */
public class SelectedPreviewActivity extends BasePreviewActivity {

    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectionConfig config = SelectionConfig.getInstance();
        if (!config.previewEnabled || selectionCollection == null) {
            setResult(RESULT_CANCELED);
            finish();
            // Returning here stops the rest of the setup from running on an activity that is
            // already finishing.
            return;
        }

        Intent intent = getIntent();
        List<MaterialItem> selectedItems = selectionCollection.getSelectedItems();

        boolean enableSelectable = intent.getBooleanExtra("extra_enable_select", false);

        if (!enableSelectable) {
            setCheckViewVisible(false);
        }


        pagerAdapter.addItems(selectedItems);
        pagerAdapter.notifyDataSetChanged();

        if (!restored) {
            restored = true;
            int selectedIndex = intent.getIntExtra("state_selection_index", 0);
            // Jumps without animation. currentPosition is set by hand as well, so the page counts
            // as the starting one.
            viewPager.setCurrentItem(selectedIndex, false);
            currentPosition = selectedIndex;
        } else {
            currentPosition = 0;
        }
    }
}
